/*
 * TEST / RUN STAND-IN, not production code.
 * One local HTTP server (127.0.0.1 only) standing in for the three remote services the passenger
 * app talks to:
 *   - the taxi backend:                  POST <base>/Client/<Name>, form-urlencoded (UTF-8);
 *   - the maps geocode/directions service: GET /maps/api/geocode/json, /maps/api/directions/json;
 *   - the driver-picture host:           GET /images/<imageUrl> (a generated solid-colour PNG).
 * State lives in memory, seeded at start from stubs/server/stub-data.json (taxis with positions,
 * profiles and ratings; streets with coordinates; news). Every reply is computed from that state
 * and the request, in the shapes the app's parsers read.
 */
package taxi.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    static { System.setProperty("java.awt.headless", "true"); }

    public static final String DATA_FILE = "stub-data.json";
    public static final int COMPLETED = -1, MADE = 0, ACCEPTED = 1, REJECTED = 2, CANCELED = 3;
    /**
     * Directions durations use this one speed over the straight-line haversine distance from dist,
     * so a 5 km trip takes 5000 / 8.33 = 600 s; Google's Directions service routes over real roads
     * and traffic instead.
     */
    static final double SPEED_MPS = 30 / 3.6;        // fixed speed for ETA and directions: 30 km/h
    static final double TAXI_RADIUS_M = 5000;         // GetTaxis search radius
    static final Color[] COLOURS = {Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE, Color.MAGENTA, Color.CYAN, Color.YELLOW, Color.PINK};

    static class Taxi { String id; double lat, lon; JSONObject profile; List<JSONObject> ratings = new ArrayList<>(); int index; }
    static class Order { int id; String clientId, taxiId, address, dest; double lat, lon; int status = MADE; long created = System.currentTimeMillis(); int waving; }
    static class VMsg { int id; String from, to, data; boolean reported; }
    static class Street { String name, number, city, country; double lat, lon; }

    private final Map<String, Taxi> taxis = new LinkedHashMap<>();
    private final List<Street> streets = new ArrayList<>();
    private final List<JSONObject> news = new ArrayList<>();
    private final Set<String> clients = new LinkedHashSet<>();
    private final Map<String, String> pushIds = new HashMap<>();
    private final Map<String, String> profiles = new HashMap<>();
    private final Map<String, Set<Integer>> newsRead = new HashMap<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<VMsg> vmsgs = new ArrayList<>();
    private int nextOrderId = 1, nextMsgId = 1;
    private volatile int approvalSeconds = Integer.getInteger("stub.approval.seconds", 60);
    private HttpServer http;

    // ---------------------------------------------------------------- lifecycle and test API

    /** Starts on 127.0.0.1:port (0 = ephemeral), seeded from stubs/server/stub-data.json. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        try { s.load(readData()); } catch (JSONException e) { throw new IOException("bad stub data: " + e.getMessage(), e); }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }
    public String apiBase() { return "http://127.0.0.1:" + port() + "/Client"; }
    public String mapsBase() { return "http://127.0.0.1:" + port() + "/maps/api"; }
    public String imagePrefix() { return "http://127.0.0.1:" + port() + "/images/"; }
    public void stop() { http.stop(0); }

    /** Approval window: an order left in MADE longer than this becomes REJECTED. */
    public void setApprovalSeconds(int seconds) { approvalSeconds = seconds; }
    public synchronized String pushId(String clientId) { return pushIds.get(clientId); }
    /** The order's status code (after the lazy approval check), or null for an unknown order. */
    public synchronized Integer orderStatus(int orderId) { Order o = order(orderId); return o == null ? null : o.status; }
    public synchronized int wavingCount(int orderId) { Order o = orders.get(orderId); return o == null ? 0 : o.waving; }
    /** Data (base64 text) of every voice message sent to this taxi, oldest first. */
    public synchronized List<String> voiceMessagesTo(String taxiId) {
        List<String> l = new ArrayList<>();
        for (VMsg m : vmsgs) if (m.to.equals(taxiId)) l.add(m.data);
        return l;
    }
    public synchronized Set<String> favorites(String clientId) { return new LinkedHashSet<>(favorites.getOrDefault(clientId, Set.of())); }
    public synchronized double taxiRating(String taxiId) { Taxi t = taxis.get(taxiId); return t == null ? 0 : average(t); }
    /** The client's stored profile as JSON text, "{}" when none. */
    public synchronized String clientProfile(String clientId) { return profiles.getOrDefault(clientId, "{}"); }
    public synchronized void setTaxiPosition(String taxiId, double lat, double lon) { Taxi t = taxis.get(taxiId); if (t != null) { t.lat = lat; t.lon = lon; } }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server: API " + s.apiBase() + "  maps " + s.mapsBase() + "  images " + s.imagePrefix()
                + "  (approval window " + s.approvalSeconds + " s); stop with Ctrl-C");
    }

    // ---------------------------------------------------------------- data file

    private static String readData() throws IOException {
        Path p = Path.of("stubs", "server", DATA_FILE);
        if (Files.exists(p)) return Files.readString(p, StandardCharsets.UTF_8);
        try (InputStream in = StubServer.class.getResourceAsStream("/" + DATA_FILE)) {
            if (in == null) throw new IOException("stub data not found: " + p.toAbsolutePath());
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void load(String text) throws JSONException {
        JSONObject d = new JSONObject(text);
        JSONArray ts = d.getJSONArray("taxis");
        for (int i = 0; i < ts.length(); i++) {
            JSONObject o = ts.getJSONObject(i);
            Taxi t = new Taxi();
            t.id = o.getString("TaxiId"); t.lat = o.getDouble("Lat"); t.lon = o.getDouble("Lon");
            t.profile = o.getJSONObject("Profile"); t.index = i;
            JSONArray rs = o.getJSONArray("Ratings");
            for (int j = 0; j < rs.length(); j++) {
                JSONObject r = rs.getJSONObject(j);
                r.put("Date", LocalDate.parse(r.getString("Date")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
                t.ratings.add(r);
            }
            taxis.put(t.id, t);
        }
        JSONArray ss = d.getJSONArray("streets");
        for (int i = 0; i < ss.length(); i++) {
            JSONObject o = ss.getJSONObject(i);
            Street s = new Street();
            s.name = o.getString("name"); s.number = o.getString("number"); s.city = o.getString("city");
            s.country = o.getString("country"); s.lat = o.getDouble("lat"); s.lon = o.getDouble("lon");
            streets.add(s);
        }
        JSONArray ns = d.getJSONArray("news");
        for (int i = 0; i < ns.length(); i++) {
            JSONObject o = ns.getJSONObject(i);
            o.put("Date", LocalDate.parse(o.getString("Date")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
            news.add(o);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod()))
                p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("/images/")) {
                byte[] png = image(path.substring("/images/".length()));
                if (png == null) send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", png);
                return;
            }
            JSONObject reply;
            synchronized (this) {
                // Geocode and directions requests need no API key, and parameters other than
                // address, latlng, origin and destination are ignored, whereas Google's services
                // answer a request without a key with REQUEST_DENIED.
                if (path.equals("/maps/api/geocode/json")) reply = geocode(p);
                else if (path.equals("/maps/api/directions/json")) reply = directions(p);
                else if (path.startsWith("/Client/")) reply = backend(path.substring("/Client/".length()), p);
                else reply = null;
            }
            if (reply == null) send(ex, 404, "text/plain", "unknown endpoint".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 400, "text/plain", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JSONObject reply(boolean ok, String error, Object result) throws JSONException {
        return new JSONObject().put("succeeded", ok).put("errorMessage", error).put("result", result == null ? JSONObject.NULL : result);
    }
    private static JSONObject ok(Object result) throws JSONException { return reply(true, "", result); }
    private static JSONObject capitalised(boolean ok, String error) throws JSONException { return new JSONObject().put("Succeeded", ok).put("ErrorMessage", error); }

    // ---------------------------------------------------------------- taxi backend

    private JSONObject backend(String name, Map<String, String> p) throws JSONException {
        String client = p.getOrDefault("ClientId", "");
        switch (name) {
            case "Connect": {
                clients.add(client);
                int unread = 0;
                for (JSONObject n : news) if (!read(client).contains(n.getInt("Id"))) unread++;
                return ok(new JSONObject().put("PushId", pushIds.getOrDefault(client, "null")).put("Trial", true)
                        .put("Upgrade", 0).put("UpgradeMessage", "").put("UnreadFeedCount", unread)
                        .put("ImagePrefix", "http://127.0.0.1:" + port() + "/images/"));
            }
            case "SetPushId":
                pushIds.put(client, p.get("PushId"));
                return ok(null);
            case "GetTaxis": {
                double lat = dbl(p, "Lat"), lon = dbl(p, "Lon");
                List<Taxi> near = new ArrayList<>();
                for (Taxi t : taxis.values()) if (isFree(t) && dist(lat, lon, t.lat, t.lon) <= TAXI_RADIUS_M) near.add(t);
                near.sort(Comparator.comparingDouble(t -> dist(lat, lon, t.lat, t.lon)));
                JSONArray a = new JSONArray();
                for (Taxi t : near) a.put(taxiRow(t, Math.round(dist(lat, lon, t.lat, t.lon))));
                return ok(a);
            }
            case "GetTaxiProfile": {
                Taxi t = taxis.get(p.get("TaxiId"));
                if (t == null) return reply(false, "Unknown taxi", "{}");
                return ok(new JSONObject(t.profile.toString()).put("Rating", average(t)).toString());
            }
            case "GetTaxiRatings": {
                Taxi t = taxis.get(p.get("TaxiId"));
                if (t == null) return reply(false, "Unknown taxi", new JSONArray());
                JSONArray a = new JSONArray();
                for (JSONObject r : t.ratings) {
                    JSONObject row = new JSONObject().put("Comment", r.getString("Comment")).put("Score", r.getInt("Score"))
                            .put("Date", date(r.getLong("Date")));
                    if (r.has("Name")) row.put("Name", r.getString("Name"));
                    a.put(row);
                }
                return ok(a);
            }
            case "OrderTaxi": {
                Taxi t = taxis.get(p.get("TaxiId"));
                if (t == null) return reply(false, "Unknown taxi", new JSONObject().put("OrderId", -1));
                if (!isFree(t)) return reply(false, "Taxi not available", new JSONObject().put("OrderId", -1));
                return ok(new JSONObject().put("OrderId", newOrder(client, t, p).id));
            }
            case "OrderAnyTaxi": {
                double lat = dbl(p, "Lat"), lon = dbl(p, "Lon"), radius = dbl(p, "Radius");
                Taxi best = null;
                for (Taxi t : taxis.values())
                    if (isFree(t) && dist(lat, lon, t.lat, t.lon) <= radius
                            && (best == null || dist(lat, lon, t.lat, t.lon) < dist(lat, lon, best.lat, best.lon))) best = t;
                if (best == null) return reply(false, "No taxi available", new JSONObject().put("OrderId", -1));
                return ok(new JSONObject().put("OrderId", newOrder(client, best, p).id));
            }
            case "AcceptOrder": {
                Order o = order(intOf(p, "OrderId"));
                if (o == null || o.status != MADE) return reply(false, "Order is not waiting for approval", null);
                o.status = ACCEPTED;
                return ok(null);
            }
            case "GetActiveOrder": {
                for (Order o : orders.values())
                    if (o.clientId.equals(client) && isActive(check(o))) return ok(new JSONObject().put("OrderId", o.id));
                return reply(false, "No active order", null);
            }
            case "GetOrderStatus": {
                Order o = order(intOf(p, "OrderId"));
                if (o == null) return reply(false, "Unknown order", null);
                Taxi t = taxis.get(o.taxiId);
                long now = System.currentTimeMillis();
                JSONObject r = new JSONObject().put("Status", o.status).put("TaxiId", o.taxiId).put("Lat", t.lat).put("Lon", t.lon)
                        .put("OrderAge", (int) ((now - o.created) / 1000))
                        .put("TimeRemaining", o.status == MADE ? Math.max(0, (int) Math.ceil((o.created + approvalSeconds * 1000L - now) / 1000.0)) : 0);
                if (o.status == ACCEPTED) r.put("ETA", (int) Math.round(dist(t.lat, t.lon, o.lat, o.lon) / SPEED_MPS));
                String to = client.isEmpty() ? o.clientId : client;
                for (VMsg m : vmsgs)
                    if (!m.reported && m.to.equals(to)) { m.reported = true; r.put("VMsgId", m.id); break; }
                return ok(r);
            }
            case "CancelOrder":
            case "DoneOrder": {
                Order o = order(intOf(p, "OrderId"));
                if (o == null || !isActive(o.status) || (!client.isEmpty() && !client.equals(o.clientId)))
                    return capitalised(false, "Order is not active");
                o.status = name.equals("CancelOrder") ? CANCELED : COMPLETED;
                return capitalised(true, "");
            }
            case "SendVMsg": {
                VMsg m = new VMsg();
                m.id = nextMsgId++; m.from = p.getOrDefault("FromId", ""); m.to = p.getOrDefault("ToId", ""); m.data = p.getOrDefault("Data", "");
                vmsgs.add(m);
                return ok(new JSONObject().put("MsgId", m.id));
            }
            case "GetVMsg": {
                int id = intOf(p, "MsgId");
                for (VMsg m : vmsgs) if (m.id == id) return ok(new JSONObject().put("Data", m.data));
                return reply(false, "Unknown message", null);
            }
            case "GetClientProfile": return ok(profiles.getOrDefault(p.getOrDefault("clientId", ""), "{}"));
            case "GetProfile": return ok(profiles.getOrDefault(p.getOrDefault("Id", ""), "{}"));
            case "SetProfile": {
                String id = p.getOrDefault("Id", "");
                try { profiles.put(id, new JSONObject(p.getOrDefault("Profile", "")).toString()); }
                catch (JSONException e) { return reply(false, "Profile is not JSON", null); }
                return ok(null);
            }
            case "GetMessages": {
                Set<Integer> read = read(p.getOrDefault("ToId", ""));
                JSONArray a = new JSONArray();
                for (JSONObject n : news) {
                    a.put(new JSONObject().put("Id", n.getInt("Id")).put("From", n.getString("From")).put("Content", n.getString("Content"))
                            .put("Date", date(n.getLong("Date"))).put("IsRead", read.contains(n.getInt("Id"))));
                    read.add(n.getInt("Id"));
                }
                return ok(a);
            }
            case "RateTaxi": {
                Taxi t = taxis.get(p.get("TaxiId"));
                if (t == null) return reply(false, "Unknown taxi", null);
                JSONObject r = new JSONObject().put("Comment", p.getOrDefault("Comment", "")).put("Score", intOf(p, "Score"))
                        .put("Date", System.currentTimeMillis());
                JSONObject prof = new JSONObject(clientProfile(client));
                if (!prof.optString("Name").isEmpty()) r.put("Name", prof.getString("Name"));
                t.ratings.add(r);
                return ok(null);
            }
            case "GetOrderHistory": { // OrderAge / Status filters are ignored: all finished orders
                List<Order> done = new ArrayList<>();
                for (Order o : orders.values())
                    if (o.clientId.equals(client) && (o.status == COMPLETED || o.status == CANCELED)) done.add(0, o);
                JSONArray a = new JSONArray();
                for (Order o : done) {
                    Taxi t = taxis.get(o.taxiId);
                    String tp = new JSONObject().put("Name", t.profile.optString("Name")).put("Phone", t.profile.optString("Phone"))
                            .put("imageUrl", t.profile.optString("imageUrl")).put("Rating", average(t)).toString();
                    a.put(new JSONObject().put("OrderId", o.id).put("TaxiId", o.taxiId).put("Address", o.address)
                            .put("Destination", o.dest).put("Status", o.status).put("Created", date(o.created)).put("TaxiProfile", tp));
                }
                return ok(a);
            }
            case "NotifyWaving": {
                Order o = orders.get(intOf(p, "OrderId"));
                if (o == null) return reply(false, "Unknown order", null);
                o.waving++;
                return ok(null);
            }
            case "AddFavorite":
            case "DeleteFavorite": {
                String taxi = p.getOrDefault("TaxiId", "");
                if (!taxis.containsKey(taxi)) return reply(false, "Unknown taxi", null);
                Set<String> f = favorites.computeIfAbsent(client, k -> new LinkedHashSet<>());
                if (name.equals("AddFavorite")) f.add(taxi); else f.remove(taxi);
                return ok(null);
            }
            case "GetFavorites": {
                JSONArray a = new JSONArray();
                for (String id : favorites.getOrDefault(client, Set.of())) a.put(taxiRow(taxis.get(id), 0));
                return ok(a);
            }
            default: return null;
        }
    }

    private Order newOrder(String client, Taxi t, Map<String, String> p) {
        Order o = new Order();
        o.id = nextOrderId++; o.clientId = client; o.taxiId = t.id;
        o.lat = dbl(p, "Lat"); o.lon = dbl(p, "Lon");
        o.address = p.getOrDefault("Address", ""); o.dest = p.getOrDefault("Destination", "");
        orders.put(o.id, o);
        return o;
    }

    /** Looks up an order and applies the lazy approval-window rule. */
    private synchronized Order order(int id) { Order o = orders.get(id); if (o != null) check(o); return o; }

    private int check(Order o) {
        if (o.status == MADE && System.currentTimeMillis() - o.created > approvalSeconds * 1000L) o.status = REJECTED;
        return o.status;
    }

    private static boolean isActive(int status) { return status == MADE || status == ACCEPTED; }

    private boolean isFree(Taxi t) {
        for (Order o : orders.values()) if (o.taxiId.equals(t.id) && isActive(check(o))) return false;
        return true;
    }

    private JSONObject taxiRow(Taxi t, double distance) throws JSONException {
        return new JSONObject().put("TaxiId", t.id).put("Lat", t.lat).put("Lon", t.lon).put("Distance", distance)
                .put("Rating", (int) Math.round(average(t)));
    }

    private static double average(Taxi t) {
        if (t.ratings.isEmpty()) return 0;
        double sum = 0;
        for (JSONObject r : t.ratings) sum += r.optInt("Score");
        return Math.round(sum / t.ratings.size() * 10) / 10.0;
    }

    private Set<Integer> read(String client) { return newsRead.computeIfAbsent(client, k -> new LinkedHashSet<>()); }

    // ---------------------------------------------------------------- maps and images

    /** Reverse geocoding from latlng (the nearest street), or forward from address (the first street it names). */
    private JSONObject geocode(Map<String, String> p) throws JSONException {
        Street s = null;
        if (p.containsKey("address")) {
            // Forward geocoding keeps only the first seeded street whose name occurs anywhere in
            // the address, compared case-insensitively, and drops the house number and city asked
            // for, so a request naming a seeded street with another number still yields the seeded
            // number; Google parses the whole address and may return several candidates.
            for (Street c : streets) if (s == null && p.get("address").toLowerCase().contains(c.name.toLowerCase())) s = c;
            if (s == null) return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
        } else {
            double[] ll = latLon(p.get("latlng"));
            if (ll == null || streets.isEmpty()) return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
            s = streets.get(0);
            // Reverse geocoding returns exactly one result, the seeded street nearest by haversine
            // distance however far away it is, whereas Google returns several results for a point,
            // from street address up to country.
            for (Street c : streets) if (dist(ll[0], ll[1], c.lat, c.lon) < dist(ll[0], ll[1], s.lat, s.lon)) s = c;
        }
        // Each component carries a single type and a short_name equal to its long_name, whereas
        // Google also tags components such as locality and country as political and gives a
        // country's short_name as its two-letter code.
        JSONArray comps = new JSONArray().put(comp(s.number, "street_number")).put(comp(s.name, "route"))
                .put(comp(s.city, "locality")).put(comp(s.country, "country"));
        JSONObject res = new JSONObject().put("formatted_address", s.name + " " + s.number + ", " + s.city + ", " + s.country)
                .put("address_components", comps)
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", s.lat).put("lng", s.lon)));
        return new JSONObject().put("status", "OK").put("results", new JSONArray().put(res));
    }

    private static JSONObject comp(String name, String type) throws JSONException {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray().put(type));
    }

    private JSONObject directions(Map<String, String> p) throws JSONException {
        double[] a = latLon(p.get("origin")), b = latLon(p.get("destination"));
        // The reply holds one route with one leg carrying only duration and distance; Google's
        // routes also carry steps, start and end addresses, bounds and an overview polyline, and
        // there can be several when alternatives are requested.
        if (a == null || b == null) return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        long metres = Math.round(dist(a[0], a[1], b[0], b[1])), secs = Math.round(metres / SPEED_MPS);
        JSONObject leg = new JSONObject()
                .put("duration", new JSONObject().put("value", secs).put("text", Math.max(1, Math.round(secs / 60.0)) + " mins"))
                .put("distance", new JSONObject().put("value", metres).put("text", String.format("%.1f km", metres / 1000.0)));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
    }

    /** A 64x64 solid PNG, a different colour per driver; null for names no taxi uses. */
    private byte[] image(String name) throws IOException {
        Taxi found = null;
        synchronized (this) { for (Taxi t : taxis.values()) if (name.equals(t.profile.optString("imageUrl"))) found = t; }
        if (found == null) return null;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = COLOURS[found.index % COLOURS.length].getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- small helpers

    private static String date(long ms) { return "/Date(" + ms + ")/"; }
    private static double dbl(Map<String, String> p, String k) { return Double.parseDouble(p.getOrDefault(k, "0").trim()); }
    private static int intOf(Map<String, String> p, String k) {
        try { return (int) Math.round(Double.parseDouble(p.getOrDefault(k, "-1").trim())); } catch (NumberFormatException e) { return -1; }
    }

    private static double[] latLon(String s) {
        try { String[] a = s.split(","); return new double[]{Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim())}; }
        catch (Exception e) { return null; }
    }

    /** Haversine distance in metres. */
    static double dist(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}

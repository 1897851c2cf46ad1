/*
 * Builds form or query parameters for each client-server and maps operation, sends them over HTTP
 * and returns the raw response body for callers such as the IServerlCalls classes to parse. Every
 * public endpoint method casts its untyped argument to the expected parameter object, fills a list
 * of name-value pairs, appends an endpoint path to a base URL and hands off to
 * connectToServerAndRetry. That method picks the GET or POST helper, makes up to NUM_OF_RETRIES
 * attempts and rethrows the last failure. Each helper builds a fresh HTTP client with 15-second
 * timeouts and treats any status other than 200 as a ServerConnectionError. getWebImage stands
 * apart, fetching and decoding a bitmap directly.
 */
package com.talteto.passenger.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.talteto.passenger.models.out.BaseParams;
import com.talteto.passenger.models.out.ConnectParams;
import com.talteto.passenger.models.out.DriverParams;
import com.talteto.passenger.models.out.GetTaxisParams;
import com.talteto.passenger.models.out.GetVoiceMessageParams;
import com.talteto.passenger.models.out.OrderAnyTaxiParams;
import com.talteto.passenger.models.out.OrderParams;
import com.talteto.passenger.models.out.OrderTaxiParams;
import com.talteto.passenger.models.out.RateTaxiParams;
import com.talteto.passenger.models.out.ReverseGeoLocationParams;
import com.talteto.passenger.models.out.SendVoiceMsgParams;
import com.talteto.passenger.models.out.SetProfileParams;
import com.talteto.passenger.models.out.SetPushIdParams;
import com.talteto.passenger.models.out.TravelTimeParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientAPI {
	public static final String TAG = "PassengerBaseApi";
	
 	/**
 	 * Base for every server endpoint, read once at class load from the passenger.api.url system
 	 * property, so changing the property later has no effect here; endpoint methods append a path,
 	 * e.g. the base plus /Connect.
 	 */
 	private static String GLOBAL_URL = System.getProperty("passenger.api.url", "http://api.example/Client");
	
	/**
	 * Selects the helper in connectToServerAndRetry; a null method matches neither branch, so
	 * every attempt does nothing and the call ends by returning null.
	 */
	public enum HttpMethod
	{
		GET,
		POST
	}
	
	// GEO stuff
	public static String REVERSE_GEO_URL = System.getProperty("passenger.maps.url", "http://maps.googleapis.com/maps/api") + "/geocode/json";
	
	/**
	 * Used for both the connect timeout and the socket read timeout, in milliseconds, so a single
	 * attempt can wait up to 15 s to connect and up to 15 s for each wait on data; three attempts
	 * can therefore take well over 15 s.
	 */
	private static int CONNECTION_TIMEOUT = 15*1000;
	/**
	 * Total attempts, not extra retries: the loop runs with retries 0, 1 and 2.
	 */
	public static final int NUM_OF_RETRIES = 3;
		
	
	/**
	 * Signals a reply whose HTTP status is not 200; location is the requested URL (for GET
	 * including the query string) and doubles as the exception message, and errorCode is the
	 * status as text, e.g. "404".
	 */
	public static class ServerConnectionError extends Exception {
		String location;
		String errorCode;

		public ServerConnectionError(String location, String errorCode) {
			super(location);
			this.location = location;
			this.errorCode = errorCode;
		}

		public String getLocation() {
			return location;
		}

		public String getErrorCode() {
			return errorCode;
		}
	}
		
	
	/**
	 * Runs the chosen helper up to NUM_OF_RETRIES times and returns the first non-null body. Any
	 * exception, including a non-200 ServerConnectionError, is logged and followed by a 100 ms
	 * pause before the next attempt. Only the last exception is kept and rethrown once all
	 * attempts fail. Example: two timeouts then a 200 reply return that body and log retries=2;
	 * three 500 replies throw the third ServerConnectionError with code "500".
	 */
	private static String connectToServerAndRetry(HttpMethod method, String url, List<NameValuePair> params) throws IOException, ServerConnectionError
	{
		String result = null;
		Exception error = null;
		for (int retries=0; retries < NUM_OF_RETRIES; retries++)
		{
			try
			{
				if (method == HttpMethod.GET)
				{
					result = connectToServerGetMethod(url, params);
				}
				else if (method == HttpMethod.POST)
				{
					result = connectToServerPostMethod(url, params);					
				}
				
				// A null body without an exception, such as when neither branch ran, neither
				// returns nor pauses; the loop simply tries again.
				if (result != null)
				{
					Log.w(TAG, url + ":  success, retries=" + retries);
					return result;
				}
			}
			catch(Exception e)
			{
				error = e;
				Log.w(TAG, url + ":  failed, retries=" + retries);
				e.printStackTrace();
				try
				{
					// Fixed pause between failed attempts; an interrupt during it is swallowed and
					// the loop carries on.
					Thread.sleep(100);
				}
				catch(Exception ex){}
			}
		}
		// Reached only when no attempt produced a non-null body. ServerConnectionError is not an
		// IOException, so it is checked first to keep its type; an IOException is rethrown as is
		// and anything else is wrapped in a new IOException.
		if (error instanceof ServerConnectionError)
			throw (ServerConnectionError) error;
		if (error != null)
			throw error instanceof IOException ? (IOException) error : new IOException(error);
		// All attempts returned null without throwing, so callers must be ready for a null body as
		// well as an exception.
		return null;
	}
	
	/**
	 * Sends params as a UTF-8 url-encoded form body and returns the response body as a string; a
	 * non-200 status becomes ServerConnectionError and network errors surface as IOException, both
	 * handled by the retry loop.
	 */
	private static String connectToServerPostMethod(String url, List<NameValuePair> params) throws ServerConnectionError, IOException 
	{
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_TIMEOUT);

		// A new client is built for every request, so no cookies or pooled connections carry over
		// between attempts or endpoints.
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost post = new HttpPost(url);
		
		Log.d(TAG, "post url="+url);
		
		// Readable name=value list built only for the debug log; values are not encoded here and
		// this string is never sent.
		String paramsStr  = "";
		for (int i = 0; i < params.size(); i++)
			paramsStr += params.get(i).getName() + "=" + params.get(i).getValue() + "  ";
		
		Log.d(TAG, "post params: " + paramsStr);
		
		// The form entity encodes both names and values, so spaces or & inside an address reach
		// the server as data.
		post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		
		HttpResponse response = httpclient.execute(post);
		// The status is checked before the body is read, so an error page is never returned as a
		// result.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			throw new ServerConnectionError(url, "" + response.getStatusLine().getStatusCode());
		String result = EntityUtils.toString(response.getEntity());
		Log.d(TAG, "result: " + result);
		return result;
	}
	
	/**
	 * Appends params to url as a query string, with values percent-encoded as UTF-8 and names
	 * copied as they are, then issues a GET with the same timeouts and status rule as the POST
	 * helper.
	 */
	private static String connectToServerGetMethod(String url, List<NameValuePair> params) throws IOException, ServerConnectionError {
		String completeUrl = "";
        NameValuePair nvpPair = null;
        
        // Starts the query
        for (int i = 0; i < params.size(); i++) {
            nvpPair = params.get(i);

            // The first pair opens the query with ? and later pairs are joined with &; with no
            // params the url is left unchanged. Example: latlng=1.5,2.5 and sensor=true give
            // ?latlng=1.5%2C2.5&sensor=true.
            if (i == 0){
            	completeUrl = completeUrl + "?";
            }else{
            	completeUrl = completeUrl + "&";
            }
            completeUrl = completeUrl + nvpPair.getName() + "=" + URLEncoder.encode(nvpPair.getValue(), "UTF-8");
        }
       
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_TIMEOUT);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        // url now holds the full query, so the debug log and any ServerConnectionError report the
        // complete request.
        url = url + completeUrl;
		HttpGet httpget = new HttpGet(url);
		Log.d(TAG, "get url="+url);
		HttpResponse response = httpclient.execute(httpget);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			throw new ServerConnectionError(url, "" + response.getStatusLine().getStatusCode());
		String result = EntityUtils.toString(response.getEntity());
		Log.d(TAG, "result="+result);
		
		return result;
	}
	
	/**
	 * POSTs the client id, device type, country, city and app version to /Connect; Connect parses
	 * the returned body.
	 */
	public static String connect(Object inputParams) throws IOException, ServerConnectionError
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        ConnectParams connectParams = (ConnectParams)inputParams;
        
        params.add(new BasicNameValuePair("ClientId", connectParams.mClientId));
        params.add(new BasicNameValuePair("DeviceType", connectParams.mDeviceType + ""));
        params.add(new BasicNameValuePair("Country", connectParams.mCountry));
        params.add(new BasicNameValuePair("City", connectParams.mCity));
        params.add(new BasicNameValuePair("AppVersion", connectParams.mAppVersion));
        // WL is sent only when it is neither null nor empty, while every other field is sent on
        // each call.
        if(!TextUtils.isEmpty(connectParams.wl))
        	params.add(new BasicNameValuePair("WL", connectParams.wl));
        
        String url = GLOBAL_URL + "/Connect";
        return connectToServerAndRetry(HttpMethod.POST, url, params);
    }
	
	/**
	 * Orders a specific driver: mDriverId goes out under the name TaxiId, and coordinates are
	 * turned into text with Double.toString, e.g. 47.5 becomes "47.5".
	 */
	public static String orderTaxi(Object inputParams) throws IOException, ServerConnectionError
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		OrderTaxiParams orderTaxiParams = (OrderTaxiParams)inputParams;
		
		params.add(new BasicNameValuePair("ClientId", orderTaxiParams.mClientId));
		params.add(new BasicNameValuePair("TaxiId", orderTaxiParams.mDriverId));
		params.add(new BasicNameValuePair("Lat", Double.toString(orderTaxiParams.lat)));
		params.add(new BasicNameValuePair("Lon", Double.toString(orderTaxiParams.lon)));
		params.add(new BasicNameValuePair("Address", orderTaxiParams.adress));
		params.add(new BasicNameValuePair("Destination", orderTaxiParams.destination));
		
		String url = GLOBAL_URL + "/OrderTaxi";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
	}
	
	/**
	 * Same fields as orderTaxi without TaxiId, with Radius added and converted to text by
	 * concatenation.
	 */
	public static String orderAnyTaxi(Object inputParams) throws IOException, ServerConnectionError
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		OrderAnyTaxiParams orderAnyTaxiParams = (OrderAnyTaxiParams)inputParams;
		
		params.add(new BasicNameValuePair("ClientId", orderAnyTaxiParams.mClientId));
		params.add(new BasicNameValuePair("Lat", Double.toString(orderAnyTaxiParams.lat)));
		params.add(new BasicNameValuePair("Lon", Double.toString(orderAnyTaxiParams.lon)));
		params.add(new BasicNameValuePair("Address", orderAnyTaxiParams.address));
		params.add(new BasicNameValuePair("Destination", orderAnyTaxiParams.destination));
		params.add(new BasicNameValuePair("Radius", orderAnyTaxiParams.radius + ""));
		
		String url = GLOBAL_URL + "/OrderAnyTaxi";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
	}
	
	/**
	 * Takes the order id itself as a String, not a params object; any other argument type fails
	 * with ClassCastException before a request is made.
	 */
	public static String acceptOrder(Object inputParams) throws IOException, ServerConnectionError
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String orderId = (String)inputParams;
		
		params.add(new BasicNameValuePair("OrderId", orderId));
		
		String url = GLOBAL_URL + "/AcceptOrder";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
	}
		
	/**
	 * Also expects a bare String, here the client id.
	 */
	public static String getActiveOrder(Object inputParams) throws IOException, ServerConnectionError 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String clientId = (String)inputParams;
		
		params.add(new BasicNameValuePair("ClientId", clientId));
		
		String url = GLOBAL_URL + "/GetActiveOrder";
		return connectToServerAndRetry(HttpMethod.POST, url, params);		
	}
		
	public static String getTaxis(Object inputParams) throws IOException, ServerConnectionError {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		GetTaxisParams getTaxis = (GetTaxisParams)inputParams;
		
		params.add(new BasicNameValuePair("Lat", Double.toString(getTaxis.lat)));
		params.add(new BasicNameValuePair("Lon", Double.toString(getTaxis.lon)));
		params.add(new BasicNameValuePair("ClientId", getTaxis.mClientId));
		
		String url = GLOBAL_URL + "/GetTaxis";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
	}

	/**
	 * Expects a bare client id String, sent under the name Id rather than ClientId.
	 */
	public static String getProfile(Object inputParams) throws IOException, ServerConnectionError{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String clientId = (String)inputParams;
		
		params.add(new BasicNameValuePair("Id", clientId));
		
		String url = GLOBAL_URL + "/GetProfile";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
	}


	/**
	 * OrderParams carries both ids, and mOrderId + "" turns the order id into text whatever its
	 * declared type.
	 */
	public static String cancelOrder(Object inputParams) throws IOException, ServerConnectionError {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		OrderParams orderParams = (OrderParams)inputParams;
		
		params.add(new BasicNameValuePair("OrderId", orderParams.mOrderId + ""));
		params.add(new BasicNameValuePair("ClientId", orderParams.mClientId));
		
		String url = GLOBAL_URL + "/CancelOrder";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
		
	}


	/**
	 * Same two fields as cancelOrder; only the endpoint differs.
	 */
	public static String getOrderStatus(Object inputParams) throws IOException, ServerConnectionError 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		OrderParams orderParams = (OrderParams)inputParams;
		
		params.add(new BasicNameValuePair("OrderId", orderParams.mOrderId + ""));
		params.add(new BasicNameValuePair("ClientId", orderParams.mClientId));
		
		String url = GLOBAL_URL + "/GetOrderStatus";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
		
	}


	/**
	 * Same payload as cancelOrder and getOrderStatus, sent to /DoneOrder.
	 */
	public static String doneOrder(Object inputParams) throws IOException, ServerConnectionError 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		OrderParams orderParams = (OrderParams)inputParams;
		
		params.add(new BasicNameValuePair("OrderId", orderParams.mOrderId + ""));
		params.add(new BasicNameValuePair("ClientId", orderParams.mClientId));
		
		String url = GLOBAL_URL + "/DoneOrder";
		return connectToServerAndRetry(HttpMethod.POST, url, params);		
	}


	/**
	 * Sends the client id and push id to /SetPushId as given.
	 */
	public static String setPushId(Object inputParams) throws IOException, ServerConnectionError
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SetPushIdParams setPushIdParams = (SetPushIdParams)inputParams;
		
		params.add(new BasicNameValuePair("ClientId", setPushIdParams.mClientId));
		params.add(new BasicNameValuePair("PushId", setPushIdParams.pushId));
		
		String url = GLOBAL_URL + "/SetPushId";
		return connectToServerAndRetry(HttpMethod.POST, url, params);				
		
	}


	/**
	 * Uses the maps base fixed at class load in REVERSE_GEO_URL and joins the coordinates into one
	 * latlng value, e.g. 32.1 and 34.8 give latlng=32.1,34.8 before encoding.
	 */
	public static String getReverseGeoCoding(Object inputParams) throws IOException, ServerConnectionError 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		ReverseGeoLocationParams reverseGeoParams = (ReverseGeoLocationParams)inputParams;
		
		params.add(new BasicNameValuePair("latlng", Double.toString(reverseGeoParams.lat) + "," + Double.toString(reverseGeoParams.lon)));
		params.add(new BasicNameValuePair("sensor", "true"));
		
		return connectToServerAndRetry(HttpMethod.GET, REVERSE_GEO_URL, params);		
	}


	/**
	 * Unlike reverse geocoding, this reads the passenger.maps.url property on every call, so a
	 * change to it takes effect at once; origin and destination are each lat,lon pairs built by
	 * concatenation.
	 */
	public static String getTravelTime(Object inputParams) throws IOException, ServerConnectionError 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		TravelTimeParams travelTimeParams = (TravelTimeParams)inputParams;
		params.add(new BasicNameValuePair("origin", travelTimeParams.startLat + "," + travelTimeParams.startLon));
		params.add(new BasicNameValuePair("destination", travelTimeParams.endLat + "," + travelTimeParams.endLon));
		params.add(new BasicNameValuePair("sensor", "true"));
		
		String url = System.getProperty("passenger.maps.url", "http://maps.googleapis.com/maps/api") + "/directions/json";
		return connectToServerAndRetry(HttpMethod.GET, url, params);				
	}
	

	/**
	 * Asks /GetTaxiProfile for a driver, sending mDriverId as TaxiId together with the client id.
	 */
	public static String getDriverProfile(Object inputParams) throws IOException, ServerConnectionError 
	{
		DriverParams getDriverProfile = (DriverParams)inputParams;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("TaxiId", getDriverProfile.mDriverId));
		params.add(new BasicNameValuePair("ClientId", getDriverProfile.mClientId));
		
		String url = GLOBAL_URL + "/GetTaxiProfile";
		return connectToServerAndRetry(HttpMethod.POST, url, params);		
	}
	

	/**
	 * The client is the sender (FromId) and the driver the recipient (ToId); Data carries
	 * mVoiceMessage as text in the form body.
	 */
	public static String sendVoiceMessage(Object inputParams) throws IOException, ServerConnectionError 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SendVoiceMsgParams sendVoiceMessage = (SendVoiceMsgParams)inputParams;

		params.add(new BasicNameValuePair("FromId", sendVoiceMessage.mClientId));
		params.add(new BasicNameValuePair("ToId", sendVoiceMessage.mDriverId));
		params.add(new BasicNameValuePair("Data", sendVoiceMessage.mVoiceMessage));
		
		String url = GLOBAL_URL + "/SendVMsg";
		return connectToServerAndRetry(HttpMethod.POST, url, params);		
	}
	
	
	/**
	 * voiceMessageId is converted to text by concatenation and sent as MsgId.
	 */
	public static String getVoiceMessage(Object inputParams) throws IOException, ServerConnectionError
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        GetVoiceMessageParams getVoiceMessage = (GetVoiceMessageParams)inputParams;
        
        params.add(new BasicNameValuePair("ClientId", getVoiceMessage.mClientId));
        params.add(new BasicNameValuePair("MsgId", getVoiceMessage.voiceMessageId + ""));
        
        String url = GLOBAL_URL + "/GetVMsg";
        return connectToServerAndRetry(HttpMethod.POST, url, params);
    }


	/**
	 * Sends the client id under lowercase clientId, unlike the ClientId used by most other calls.
	 */
	public static String getClientProfile(Object inputParams) throws IOException, ServerConnectionError 
	{	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BaseParams clientIdParam = (BaseParams)inputParams;
		
		params.add(new BasicNameValuePair("clientId", clientIdParam.mClientId));
		
		String url = GLOBAL_URL + "/GetClientProfile";
		return connectToServerAndRetry(HttpMethod.POST, url, params);		
	}
	

	/**
	 * Same two ids as getDriverProfile, sent to /GetTaxiRatings.
	 */
	public static String getDriverRating(Object inputParams) throws IOException, ServerConnectionError 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		DriverParams driverParams = (DriverParams) inputParams;
		
		params.add(new BasicNameValuePair("ClientId", driverParams.mClientId));
		params.add(new BasicNameValuePair("TaxiId", driverParams.mDriverId));
		
		String url = GLOBAL_URL + "/GetTaxiRatings";
		return connectToServerAndRetry(HttpMethod.POST, url, params);		
	}
	

	/**
	 * The client id is sent under the name ToId rather than ClientId.
	 */
	public static String getMessages(Object inputParams) throws IOException, ServerConnectionError 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BaseParams clientIdParam = (BaseParams) inputParams;
		
		params.add(new BasicNameValuePair("ToId", clientIdParam.mClientId));
		
		String url = GLOBAL_URL + "/GetMessages";
		return connectToServerAndRetry(HttpMethod.POST, url, params);		
	}
	

	/**
	 * Score is mRate converted to text by concatenation; Comment is sent as given.
	 */
	public static String rateTaxi(Object inputParams) throws IOException, ServerConnectionError 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		RateTaxiParams rateTaxiParams = (RateTaxiParams) inputParams;
		
		params.add(new BasicNameValuePair("ClientId",  rateTaxiParams.mClientId));
		params.add(new BasicNameValuePair("TaxiId", rateTaxiParams.mDriverId));
		params.add(new BasicNameValuePair("Score", rateTaxiParams.mRate + ""));
		params.add(new BasicNameValuePair("Comment", rateTaxiParams.mComment));
		
		String url = GLOBAL_URL + "/RateTaxi";
		return connectToServerAndRetry(HttpMethod.POST, url, params);		
	}
	

	/**
	 * Packs phone, name and email into a JSON object whose text becomes the single Profile field,
	 * sent next to the client id as Id. JSONObject.put with a null value removes the key, so a
	 * missing field is left out of the JSON instead of being sent as null.
	 */
	public static String setClientProfile(Object inputParams) throws IOException, ServerConnectionError, JSONException
	{
		SetProfileParams setProfileParams = (SetProfileParams)inputParams;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		JSONObject profileJsonObj = new JSONObject();
		profileJsonObj.put("Phone", setProfileParams.phoneNumber);
		profileJsonObj.put("Name", setProfileParams.fullName);
		profileJsonObj.put("Email", setProfileParams.email);
		String profileString = profileJsonObj.toString();
		
		params.add(new BasicNameValuePair("Id", setProfileParams.mClientId));
		params.add(new BasicNameValuePair("Profile", profileString));
		
		String url = GLOBAL_URL + "/SetProfile";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
		
	}


	/**
	 * Sends the client id with the fixed values OrderAge -1 and Status 1 on every call; callers
	 * cannot change them.
	 */
	public static String getOrderHistory(Object inputParams) 
			throws IOException, ServerConnectionError, JSONException {
		
		BaseParams clientIdParam = (BaseParams) inputParams;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("ClientId", clientIdParam.mClientId));
		params.add(new BasicNameValuePair("OrderAge", "-1"));
		params.add(new BasicNameValuePair("Status", "1"));
		
		String url = GLOBAL_URL + "/GetOrderHistory";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
		
	}


	/**
	 * Sends the client and order ids to /NotifyWaving, the order id converted to text.
	 */
	public static String notifyWaving(Object inputParams) 
			throws IOException, ServerConnectionError, JSONException {

		OrderParams orderParams = (OrderParams) inputParams;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("ClientId", orderParams.mClientId));
		params.add(new BasicNameValuePair("OrderId", orderParams.mOrderId + ""));
		
		String url = GLOBAL_URL + "/NotifyWaving";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
		
	}


	/**
	 * mDriverId + "" converts the driver id to text; deleteFavorite sends the same two fields to
	 * its own endpoint.
	 */
	public static String addFavorite(Object inputParams) 
			throws IOException, ServerConnectionError, JSONException {
		
		DriverParams addDriverParams = (DriverParams) inputParams;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("ClientId", addDriverParams.mClientId));
		params.add(new BasicNameValuePair("TaxiId", addDriverParams.mDriverId + ""));
		
		String url = GLOBAL_URL + "/AddFavorite";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
		
	}


	public static String deleteFavorite(Object inputParams) 
			throws IOException, ServerConnectionError, JSONException {
		
		DriverParams deleteDriverParams = (DriverParams) inputParams;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("ClientId", deleteDriverParams.mClientId));
		params.add(new BasicNameValuePair("TaxiId", deleteDriverParams.mDriverId + ""));
		
		String url = GLOBAL_URL + "/DeleteFavorite";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
	}


	/**
	 * Needs only the client id, taken from any BaseParams.
	 */
	public static String getFavorites(Object inputParams) 
			throws IOException, ServerConnectionError, JSONException {
		
		BaseParams clientIdParam = (BaseParams) inputParams;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("ClientId", clientIdParam.mClientId));
		
		String url = GLOBAL_URL + "/GetFavorites";
		return connectToServerAndRetry(HttpMethod.POST, url, params);
	}
	

    /**
     * Downloads url with HttpURLConnection and decodes the stream with BitmapFactory, which
     * returns null when the data is not an image. Any IOException while opening, connecting or
     * reading is caught and also yields null; MalformedURLException is an IOException, so a bad
     * url does too. Only an IOException from closing the stream in finally reaches the caller.
     * This path has no retries and sets no timeouts.
     */
    public static Bitmap getWebImage(String url) throws MalformedURLException, IOException
    {
        Log.d("server", "image url="+url);
    	Bitmap bitmap = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {

            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            
            conn.setDoInput(true);
            conn.connect();
            conn.getContentLength();
            is = conn.getInputStream();
            
            bitmap = BitmapFactory.decodeStream(is);
            
        }
        catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        } 
        finally {
            // The stream is closed before the connection is disconnected, and both run whether or
            // not decoding succeeded.
            if (is != null)
                is.close();
            if (conn != null)
                conn.disconnect();
        }
     
        return bitmap;
    }
}

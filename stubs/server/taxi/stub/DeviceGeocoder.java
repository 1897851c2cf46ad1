/*
 * TEST / RUN STAND-IN: the device's geocoding service, which Robolectric does not answer for the
 * synchronous lookup the app makes. It asks the stub server's maps service instead.
 */
package taxi.stub;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class DeviceGeocoder {

	/**
	 * The four bounding-box arguments are ignored and every address gets Locale.US, whereas
	 * Android's Geocoder searches within the given box and uses the locale it was built with.
	 */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
			double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws IOException {
		URL url = new URL(System.getProperty("passenger.maps.url") + "/geocode/json?address="
				+ URLEncoder.encode(locationName, StandardCharsets.UTF_8));
		List<Address> addresses = new ArrayList<Address>();
		try (InputStream in = url.openStream()) {
			JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
			for (int i = 0; i < results.length() && i < maxResults; i++) {
				JSONObject location = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
				Address address = new Address(Locale.US);
				address.setAddressLine(0, results.getJSONObject(i).getString("formatted_address"));
				address.setLatitude(location.getDouble("lat"));
				address.setLongitude(location.getDouble("lng"));
				addresses.add(address);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return addresses;
	}
}

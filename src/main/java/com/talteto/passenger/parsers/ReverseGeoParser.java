/*
 * Turns a reverse geocoding response into a short street-and-city address, plus house number,
 * street, city and country. It reads only the first entry of results, and JSON errors propagate to
 * the caller.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.ReverseGeoAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeoParser {

	public ReverseGeoAddress parse(String pResponse) throws JSONException {
		  JSONObject obj;
		  JSONArray jArray,jsonAddressComponnetsArray;
		  JSONObject results,addressCompnentsObj;
		  String address="";
		  int commaReady=0;
		  String correctAddress="";
		  
		  ReverseGeoAddress reverseGeoAddress=new ReverseGeoAddress();
		  
		  obj=new JSONObject(pResponse);
		  //get the "results" from the json
		  jArray=obj.getJSONArray("results");
		  // An empty results array makes this throw JSONException.
		  results=jArray.getJSONObject(0);
		  
		  address=results.getString("formatted_address");
		  //get the address until the second  comma
		  int i=0;
		  // Copies characters up to and including the second comma. With fewer than two commas,
		  // charAt runs past the end and throws StringIndexOutOfBoundsException.
		  while(commaReady<2){
			   if(address.charAt(i)==',')
				   commaReady++;
			   correctAddress=correctAddress+""+address.charAt(i);
			   i++;
		   	  }
		  //now the string holds the street and city - "Street name 55, city"
		  address=correctAddress.substring(0, correctAddress.length()-1);
		  reverseGeoAddress.address=address;
		  
		  jsonAddressComponnetsArray=results.getJSONArray("address_components");
		  for(i=0;i<jsonAddressComponnetsArray.length();i++){
			  addressCompnentsObj=jsonAddressComponnetsArray.getJSONObject(i);
				// Only the first type of each component decides which field it fills. Components
				// of other types are skipped, and a later match overwrites an earlier one.
				String tempType=addressCompnentsObj.getJSONArray("types").getString(0);
				if(tempType.equals("street_number"))
					reverseGeoAddress.houseNum=addressCompnentsObj.getString("long_name");
				else if(tempType.equals("route"))
					reverseGeoAddress.StreetName=addressCompnentsObj.getString("long_name");
				else if(tempType.equals("locality"))
					reverseGeoAddress.city=addressCompnentsObj.getString("long_name");
				else if(tempType.equals("country"))
					reverseGeoAddress.country=addressCompnentsObj.getString("long_name");
			 }
		  return reverseGeoAddress;
	  }
	  
}

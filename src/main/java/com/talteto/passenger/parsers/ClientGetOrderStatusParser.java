/*
 * Builds an OrderStatus from a status response. The succeeded, errorMessage and result keys, and
 * result's Status, are required, and a missing one yields null. The other fields are read only
 * when present, so absent ones keep the object's defaults.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.OrderStatus;

import org.json.JSONObject;

public class ClientGetOrderStatusParser {
	public OrderStatus parse(String pResponse) {
		JSONObject obj, resultJSON;
		OrderStatus orderStatus = new OrderStatus();
		try {
			obj = new JSONObject(pResponse);
			orderStatus.succeeded = obj.getBoolean("succeeded");
			orderStatus.errorMessage = obj.getString("errorMessage");
			resultJSON = obj.getJSONObject("result");
			orderStatus.status = resultJSON.getInt("Status");
			if(resultJSON.has("TimeRemaining"))
				orderStatus.timeRemaining = resultJSON.getInt("TimeRemaining");
			if(resultJSON.has("ETA"))
				orderStatus.eta = resultJSON.getInt("ETA");
			// A missing VMsgId is marked as -1 instead of keeping the default.
			if(resultJSON.has("VMsgId"))
				orderStatus.vMsgId = resultJSON.getInt("VMsgId");
			else
				orderStatus.vMsgId = -1;
			if(resultJSON.has("OrderAge"))
				orderStatus.orderAge = resultJSON.getInt("OrderAge");
			if(resultJSON.has("TaxiId"))
				orderStatus.taxiId = resultJSON.getString("TaxiId");
			// The coordinates sit in their own try, so a missing position does not discard the
			// status. If Lon is present but Lat is not, lon is set and lat stays unset.
			try{
				orderStatus.lon = resultJSON.getDouble("Lon");
				orderStatus.lat = resultJSON.getDouble("Lat");
			}catch(Exception ee) {ee.printStackTrace();}
		} catch (Exception e) {e.printStackTrace();return null;}
		return orderStatus;
	}
}

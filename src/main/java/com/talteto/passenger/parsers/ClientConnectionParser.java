/*
 * Maps a connect response into a Connection: errorMessage and succeeded from the top level, then
 * push id, trial flag, upgrade code and message, unread feed count and image prefix from result.
 * Every key is required, so one missing key makes parse return null instead of a partly filled
 * object.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.Connection;

import org.json.JSONObject;

public class ClientConnectionParser {
	public Connection parse(String response) {
		JSONObject objJSON, connectionJSON;
		Connection con = new Connection();
		try {
			objJSON = new JSONObject(response);
			con.errorMessage = objJSON.getString("errorMessage");
			con.succeeded = objJSON.getBoolean("succeeded");
			connectionJSON = objJSON.getJSONObject("result");
			con.pushId = connectionJSON.getString("PushId");
			con.trial = connectionJSON.getBoolean("Trial");
			con.upgrade = connectionJSON.getInt("Upgrade");
			con.upgradeMessage = connectionJSON.getString("UpgradeMessage");
			con.unreadFeedCount = connectionJSON.getInt("UnreadFeedCount");
			con.imagePrefix = connectionJSON.getString("ImagePrefix");
		} catch (Exception e) {e.printStackTrace();return null;}
		return con;
	}
}

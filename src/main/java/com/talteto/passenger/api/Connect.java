/*
 * Sends the connect request through ClientAPI and parses the reply into a Connection, returning
 * null when any step throws.
 */
package com.talteto.passenger.api;

import android.util.Log;

import com.talteto.passenger.models.Connection;
import com.talteto.passenger.parsers.ClientConnectionParser;

public class Connect implements IServerlCalls
{
	private static final String TAG = "CONNECTION";

	@Override
	public Connection callServer(Object inputParams)
	{
		Connection result = new Connection();
		
		try
		{
			ClientConnectionParser parser = new ClientConnectionParser();
			String response = ClientAPI.connect(inputParams);
			result = parser.parse(response);
			Log.i(TAG, "Connection details are : " + result.imagePrefix);
		} catch(Exception e)
		{
			// The empty Connection built above is never returned: success replaces it with the
			// parsed result and any failure, including one in the log line, discards it for null.
			result = null;
		}
		return result;
	}
}

/*
 * Fetches the order history through ClientAPI and parses it into a list of HistoricalRide. The
 * narrowed return type spares callers a cast. Any exception is printed and the method returns
 * null.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.models.HistoricalRide;
import com.talteto.passenger.parsers.HistoryParser;

import java.util.ArrayList;

public class GetRideHistoryProfile implements
		IServerlCalls 
{

	private static final String TAG = "TAXI_GET_PROFILE";

	@Override
	public ArrayList<HistoricalRide> callServer(Object params) 
	{

		ArrayList<HistoricalRide> rides=null;
		
		HistoryParser historyParser;
			
		
		try {
			
			historyParser = new HistoryParser();
			rides = historyParser.parse(ClientAPI.getOrderHistory(params));
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return rides;
	}
}

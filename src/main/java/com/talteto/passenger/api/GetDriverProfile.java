/*
 * Fetches a driver profile through ClientAPI, parses it into a DriverProfile and logs its car
 * type. On any exception it prints the trace and returns null.
 */
package com.talteto.passenger.api;

import android.util.Log;

import com.talteto.passenger.models.DriverProfile;
import com.talteto.passenger.parsers.TaxiGetProfileParser;

public class GetDriverProfile implements
		IServerlCalls 
{

	private static final String TAG = "TAXI_GET_PROFILE";

	@Override
	public Object callServer(Object params) 
	{

		DriverProfile driverprofile = null;
		
		try {
			
			TaxiGetProfileParser parser= new TaxiGetProfileParser();
			driverprofile=parser.parse(ClientAPI.getDriverProfile(params));
			
			// This dereferences the parsed profile, so a null parse result also ends in the catch
			// and returns null.
			Log.i(TAG,"profile details are : "+driverprofile.carType);
			
		} 
		
		catch (Exception e) 
		{
			e.printStackTrace();
			driverprofile = null;
		}	
		return driverprofile;
	}
}

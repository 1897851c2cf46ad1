/*
 * Fetches the available taxis through ClientAPI and parses them into a list of Taxi. On any
 * exception it prints the trace, logs "No Taxis" and returns null.
 */
package com.talteto.passenger.api;

import android.util.Log;

import com.talteto.passenger.models.Taxi;
import com.talteto.passenger.parsers.ClientGetTaxisParser;

import java.util.ArrayList;

public class GetTaxis implements IServerlCalls {

	private static final String TAG = "ORDERLIST_DETAILS";

	@Override
	public Object callServer(Object params) {
		ArrayList<Taxi> list=null;
		try {
			ClientGetTaxisParser parser=new ClientGetTaxisParser();
			list=parser.parse(ClientAPI.getTaxis(params));
			
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG,"No Taxis");
			list=null;
		
		}return list;
	}

}

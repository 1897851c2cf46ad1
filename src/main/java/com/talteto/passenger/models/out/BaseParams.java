/*
 * Holds a client id that subclasses set through this single constructor.
 */
package com.talteto.passenger.models.out;

public class BaseParams {

	public BaseParams(String pClientId){
		mClientId = pClientId;
	}
	public String mClientId;
}

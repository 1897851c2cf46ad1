/*
 * Holds profile values (full name, phone number and email) on top of the client id.
 */
package com.talteto.passenger.models.out;

public class SetProfileParams extends BaseParams {
	
	/**
	 * Leaves fullName, phoneNumber and email null.
	 */
	public SetProfileParams(String pClientId) {
		super(pClientId);
	}
	/**
	 * Here the client id is the last argument, not the first as in the other params constructors.
	 */
	public SetProfileParams(String pFullName, String pPhoneNumber, String pEmail, String pClientId)
	{
		super(pClientId);
		fullName=pFullName;
		phoneNumber=pPhoneNumber;
		email=pEmail;
	}
	public String fullName;
	public String phoneNumber;
	public String email;
	
}

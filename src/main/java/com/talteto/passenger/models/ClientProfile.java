/*
 * Holds a profile's name, email and phone number together with a success flag and an error
 * message.
 */
package com.talteto.passenger.models;

public class ClientProfile {
	public boolean succeeded;
	public String errorMessage;
	public String fullName;
	public String email;
	public String phoneNumber;
	
	public ClientProfile(){
		
	}
	
	/**
	 * Arguments map by position: email is the last argument, although its field is declared before
	 * phoneNumber.
	 */
	public ClientProfile(boolean pSucceeded,String pErrorMessage,String pFullName,String PhoneNumber,String pPhoneNumber,String pEmail){
		this.succeeded = pSucceeded;
		this.errorMessage = pErrorMessage;
		this.fullName = pFullName;
		this.email = pEmail;
		this.phoneNumber = pPhoneNumber;
		
	}
}

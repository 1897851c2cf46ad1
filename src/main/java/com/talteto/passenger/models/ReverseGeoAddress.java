/*
 * Holds address parts as strings, each starting empty rather than null.
 */
package com.talteto.passenger.models;

public class ReverseGeoAddress {
	
	public String address="";
	
	public String StreetName="";
	
	public String houseNum="";
	
	public String city="";
	
	public String country="";

}

/*
 * Holds a user's email, name, phone, image URL and an in-memory Bitmap, plus a success flag and an
 * error message.
 */
package com.talteto.passenger.models;

import android.graphics.Bitmap;

public class UserProfile {
	public String email;

	public String name;

	public String phone;

	public boolean succeeded;

	public String imageUrl;

	public String errorMessage;
	
	public Bitmap image;
}

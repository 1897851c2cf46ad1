/*
 * Saves one object to a private app file and reads it back with Java serialization. Both methods
 * are static and synchronized on the class, so a read and a write through this class never
 * overlap. Errors are printed and swallowed: a failed write is not reported to the caller, and a
 * failed read returns null.
 */
package com.talteto.passenger.models;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileHandler {
	public static final String TAG = "fileHandler";
	public static final String FAVORITE_DRIVERS_FILE_NAME = "favorites";
	public static final String ADDRESSES_FILE_NAME = "address";
	public static synchronized void createObjectFile(Context context,
			String fileName, Object obj) {

		try {

			// MODE_PRIVATE replaces any existing file of this name, so each call leaves exactly
			// the one object just written.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			// obj and every object it references must be Serializable, or writeObject throws and
			// the failure is only logged.
			out.writeObject(obj);
			out.close();
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, fileName + " file not created:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/************************************************************************************************************
	 * get an obj from file
	 * @param context
	 * @param fileName
	 * @return the object read, or null if it could not be read
	 */
	public static synchronized Object getObjectFromFile(Context context,
			String fileName) {

		// Stays null when opening the file or deserializing it fails, which is the only signal the
		// caller gets.
		Object obj = null;
		try {

			FileInputStream fis = context.openFileInput(fileName);
			try {
				ObjectInputStream in = new ObjectInputStream(fis);
				// The result is returned as Object, so the caller casts it back to the type that
				// was written.
				obj = in.readObject();
				in.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}

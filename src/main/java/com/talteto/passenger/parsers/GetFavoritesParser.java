/*
 * parse ignores its argument and always returns null, never a list.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.Taxi;

import java.util.ArrayList;

import org.json.JSONException;

public class GetFavoritesParser {

	public ArrayList<Taxi> parse(String response) throws JSONException {
		return null;
	}

}

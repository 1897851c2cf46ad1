/*
 * Contract for one server request: parameters in, parsed result out.
 */
package com.talteto.passenger.api;

import org.json.JSONException;

public interface IServerlCalls {
	Object callServer(Object params) throws JSONException;
}

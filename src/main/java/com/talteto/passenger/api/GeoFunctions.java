/*
 * Declares an empty class with no fields or methods.
 */
package com.talteto.passenger.api;

public class GeoFunctions {

}

// Stand-in for the Google Maps v1 add-on: something drawn over the map.
package com.google.android.maps;

public abstract class Overlay {
}

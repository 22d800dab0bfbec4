package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' point (the Play services SDK is not part of this build): a latitude
 * and a longitude.
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

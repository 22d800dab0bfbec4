package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' point (the Play services SDK is not part of this build): the app only
 * names the type.
 */
public class LatLng {
}

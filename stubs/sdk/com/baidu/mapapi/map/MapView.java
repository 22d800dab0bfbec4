package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map view (not served by a registry): a renderer that keeps the
 * markers, lines, info window, centre, overlook and map type it is given and draws nothing.
 */
public class MapView extends View {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	/** A point drawn with a title. */
	public static class Marker {
		public LatLng position;
		public String title;
		public boolean visible = true;

		Marker(LatLng position, String title) {
			this.position = position;
			this.title = title;
		}
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<List<LatLng>> lines = new ArrayList<List<LatLng>>();
	private String infoWindow;
	private LatLng center;
	private int overlook;
	private int mapType = MAP_TYPE_NORMAL;

	public MapView(Context context) {
		super(context);
	}

	public Marker addMarker(LatLng position, String title) {
		Marker marker = new Marker(position, title);
		markers.add(marker);
		return marker;
	}

	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void addLine(List<LatLng> points) {
		lines.add(points);
	}

	public void removeLine(List<LatLng> points) {
		lines.remove(points);
	}

	public List<List<LatLng>> getLines() {
		return lines;
	}

	/** The text of the window shown over a marker; null hides it. */
	public void setInfoWindow(String text) {
		infoWindow = text;
	}

	public String getInfoWindow() {
		return infoWindow;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setZoom(float zoom) {
	}

	/** The tilt in degrees: 0 looks straight down, below 0 shows the map in 3D. */
	public void setOverlook(int overlook) {
		this.overlook = overlook;
	}

	public int getOverlook() {
		return overlook;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}
}

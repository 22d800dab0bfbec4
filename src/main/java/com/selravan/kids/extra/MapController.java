/*
 * Draws on one MapView: watch markers keyed by terminal id, an optional phone marker, and a track
 * that can be played back. Playback works as a state machine over locus, index and playing.
 * playLocus loads the points and posts step on a main-looper handler, and step advances index once
 * per STEP_MS through moveTo. pause, seekTo and stopLocus cancel or re-post that step. moveTo
 * needs the marker, seek bar and buttons that playLocus stored, so seekTo, playPrevious and
 * playNext return early while locus is null.
 */
package com.selravan.kids.extra;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.selravan.kids.extra.net.LocationResult;
import com.selravan.kids.extra.net.LocusResult;
import com.selravan.kids.extra.view.TipView;
import com.selravan.kids.yc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the map screen shows on the map: the watches' markers and the shown one's details, the
 * phone's position, notes, the map's look, and the playback of a track.
 */
public class MapController {
	/**
	 * Delay between two playback steps: one track point per second.
	 */
	private static final int STEP_MS = 1000;

	private final Context context;
	private final MapView mapView;
	private final TipView tipView;
	/**
	 * Keyed by terminal id, so each watch has at most one marker.
	 */
	private final Map<String, MapView.Marker> markers = new HashMap<String, MapView.Marker>();
	private MapView.Marker phoneMarker;

	/**
	 * Step callbacks run on the main thread, where the views they touch live.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<LocusResult> locus;
	private List<LatLng> locusLine;
	private MapView.Marker locusMarker;
	private SeekBar seekBar;
	private ImageView playButton, prevButton, nextButton;
	/**
	 * Position in locus of the shown point; it is also the seek bar's progress.
	 */
	private int index;
	private boolean playing;
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// Advances one point, clamped to the last: with 3 points it goes from 0 to 1 and
			// reposts, then from 1 to 2, reaching the end, and pauses instead of reposting.
			moveTo(Math.min(index + 1, locus.size() - 1));
			if (index < locus.size() - 1) {
				handler.postDelayed(this, STEP_MS);
			} else {
				pause();
			}
		}
	};

	public MapController(Context context, MapView mapView, TipView tipView) {
		this.context = context;
		this.mapView = mapView;
		this.tipView = tipView;
	}

	/** LocationResult and LocusResult give micro-degrees. */
	private static LatLng point(int lat, int lng) {
		// Example: 39904200 micro-degrees becomes 39.9042 degrees.
		return new LatLng(lat / 1e6, lng / 1e6);
	}

	/** A marker per watch, the map centred among them. */
	public void showLocations(List<LocationResult> locations) {
		clearTerminals();
		// Sums for the centre, which is the plain mean of the markers' latitudes and longitudes.
		double lat = 0, lng = 0;
		for (LocationResult location : locations) {
			LatLng position = point(location.baidulat, location.baidulng);
			markers.put(location.terminalid, mapView.addMarker(position, TerminalUtil.getName(location.terminalid)));
			lat += position.latitude;
			lng += position.longitude;
		}
		// An empty list adds no markers and leaves the centre where it was, avoiding a division of
		// 0 by 0.
		if (!locations.isEmpty()) {
			mapView.setCenter(new LatLng(lat / locations.size(), lng / locations.size()));
		}
	}

	/** The one watch's marker and details; the map centred on it when centre. */
	public void showLocation(LocationResult location, boolean centre) {
		// Clearing first leaves only this watch on the map, so updateLocation always adds a new
		// marker here.
		clearTerminals();
		updateLocation(location);
		mapView.setInfoWindow(TerminalUtil.getName(location.terminalid) + "\n" + location.address + "\n"
				+ DateUtil.toLocalTime(location.terminalid, location.curdatetime) + "\n"
				+ context.getString(R.string.battery, location.battery));
		if (centre) {
			// Centres on the marker just added, read back from the map.
			mapView.setCenter(markers.get(location.terminalid).position);
		}
	}

	/** Moves the watch's marker (or adds it). */
	public void updateLocation(LocationResult location) {
		MapView.Marker marker = markers.get(location.terminalid);
		// A watch seen for the first time gets a new marker; otherwise its existing marker's
		// position is changed in place, keeping one marker per watch.
		if (marker == null) {
			markers.put(location.terminalid, mapView.addMarker(point(location.baidulat, location.baidulng),
					TerminalUtil.getName(location.terminalid)));
		} else {
			marker.position = point(location.baidulat, location.baidulng);
		}
	}

	public void clearTerminals() {
		for (MapView.Marker marker : markers.values()) {
			mapView.removeMarker(marker);
		}
		markers.clear();
		// The info window describes the watch shown, so it goes together with the markers.
		mapView.setInfoWindow(null);
	}

	public void setZoom(int zoom) {
		mapView.setZoom(zoom);
	}

	public void setMarkersVisible(boolean visible) {
		for (MapView.Marker marker : markers.values()) {
			marker.visible = visible;
		}
		// Only hiding closes the info window; showing the markers again does not reopen it.
		if (!visible) {
			mapView.setInfoWindow(null);
		}
	}

	public void hideInfoWindow() {
		mapView.setInfoWindow(null);
	}

	public void showLastLocationTime(String time, String terminalId) {
		tipView.show(context.getString(R.string.last_location_time, TerminalUtil.getName(terminalId), time));
	}

	public void showLocatingTip(String terminalId) {
		tipView.show(context.getString(R.string.locating_tip, TerminalUtil.getName(terminalId)));
	}

	/** "2D", "3D" (the map tilted) or "SATELLITE". */
	public void setMapType(String type) {
		// Any type other than SATELLITE, including unknown ones, uses the normal map.
		mapView.setMapType("SATELLITE".equals(type) ? MapView.MAP_TYPE_SATELLITE : MapView.MAP_TYPE_NORMAL);
		// Only 3D tilts the map by 45 degrees; 2D and SATELLITE reset the tilt to flat.
		mapView.setOverlook("3D".equals(type) ? -45 : 0);
	}

	/** The phone's last known position on the map (centred), or off. */
	public void showPhoneLocation(boolean show) {
		// The old phone marker is removed first, so repeated calls never leave two; with show
		// false it simply stays removed.
		if (phoneMarker != null) {
			mapView.removeMarker(phoneMarker);
			phoneMarker = null;
		}
		if (!show) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		// Only enabled providers are asked, and the newest fix among them, by its time, wins.
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			} catch (SecurityException e) {
				// A provider refused for lack of permission is skipped rather than failing the
				// call; if every provider is refused, the tip below is shown.
				AppLog.getInstance().debug("no location permission: " + provider);
			}
		}
		if (last == null) {
			tipView.show(context.getString(R.string.phone_location_unknown));
			return;
		}
		LatLng position = new LatLng(last.getLatitude(), last.getLongitude());
		phoneMarker = mapView.addMarker(position, context.getString(R.string.phone_location));
		mapView.setCenter(position);
	}

	/**
	 * Plays the track: a marker moves along the points (a line through them when line); the seek
	 * bar follows. With points null it resumes the track already given.
	 */
	public void playLocus(List<LocusResult> points, boolean line, SeekBar seekBar, ImageView play,
			ImageView prev, ImageView next) {
		if (points != null) {
			// A new track replaces the old one: the old marker, line and pending step are removed
			// first.
			stopLocus();
			this.seekBar = seekBar;
			this.playButton = play;
			this.prevButton = prev;
			this.nextButton = next;
			locus = points;
			List<LatLng> path = new ArrayList<LatLng>();
			for (LocusResult point : points) {
				path.add(point(point.baidulat, point.baidulng));
			}
			if (line) {
				locusLine = path;
				mapView.addLine(path);
			}
			// points must hold at least one point; the marker starts on the first.
			locusMarker = mapView.addMarker(path.get(0), null);
			// The maximum is size - 1 so that progress equals the point's index: 10 points give
			// progress 0 to 9.
			seekBar.setMax(points.size() - 1);
			moveTo(0);
		} else if (locus == null) {
			return;
		} else if (index >= locus.size() - 1) {
			moveTo(0);
		}
		playing = true;
		playButton.setBackgroundResource(R.drawable.stop_select);
		// Removing first keeps exactly one step pending, whatever was queued before.
		handler.removeCallbacks(step);
		handler.postDelayed(step, STEP_MS);
	}

	public boolean isPlaying() {
		return playing;
	}

	public void pause() {
		playing = false;
		handler.removeCallbacks(step);
		// pause can run before any track has been loaded, when no button is stored yet.
		if (playButton != null) {
			playButton.setBackgroundResource(R.drawable.play_select);
		}
	}

	public void playPrevious() {
		if (locus != null && index > 0) {
			seekTo(index - 1, true);
		}
	}

	public void playNext() {
		if (locus != null && index < locus.size() - 1) {
			seekTo(index + 1, true);
		}
	}

	/** To the point at progress; while the user drags (resume false) the playback waits. */
	public void seekTo(int progress, boolean resume) {
		if (locus == null) {
			return;
		}
		// Cancelling restarts the timer, so the next step comes a full STEP_MS after the seek.
		handler.removeCallbacks(step);
		// Clamped: progress 12 on 10 points goes to index 9, and -1 goes to 0.
		moveTo(Math.max(0, Math.min(progress, locus.size() - 1)));
		// With resume false the marker stays still even while playing; a later call with resume
		// true queues the step again.
		if (resume && playing) {
			handler.postDelayed(step, STEP_MS);
		}
	}

	/** Ends the playback and takes the track off the map. */
	public void stopLocus() {
		pause();
		if (locusMarker != null) {
			mapView.removeMarker(locusMarker);
			locusMarker = null;
		}
		if (locusLine != null) {
			mapView.removeLine(locusLine);
			locusLine = null;
		}
		// With locus null, seekTo, playPrevious, playNext and a playLocus with null points do
		// nothing.
		locus = null;
	}

	private void moveTo(int i) {
		index = i;
		// Needs locus, locusMarker, seekBar and both step buttons, all stored by playLocus.
		LocusResult point = locus.get(i);
		locusMarker.position = point(point.baidulat, point.baidulng);
		locusMarker.title = point.dateTime;
		mapView.setCenter(locusMarker.position);
		mapView.setInfoWindow(point.dateTime + "\n" + point.address);
		seekBar.setProgress(i);
		// The buttons reflect the ends: previous is off at the first point, next is off at the
		// last.
		prevButton.setEnabled(i > 0);
		nextButton.setEnabled(i < locus.size() - 1);
	}
}

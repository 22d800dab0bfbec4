/*
 * Builds the map screen's view by inflating the layout and filling map_container with a MapView
 * and a TipView centred at its top, then hands both to a new MapController. It also copies three
 * drawable icons into the app's files directory and stores their paths in AppConfig. Once the
 * activity exists, the view goes to the hosting activity, which must implement
 * OnMapLoadedListener. After that the map type stored for AppConfig.userId is applied.
 */
package com.selravan.kids.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.MapView;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.AppLog;
import com.selravan.kids.extra.MapController;
import com.selravan.kids.extra.db.DB;
import com.selravan.kids.extra.view.TipView;
import com.selravan.kids.yc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The map screen's map with its bars; tells its activity when its views are ready.
 */
public class MapFragment extends Fragment {

	public interface OnMapLoadedListener {
		void onMapLoaded(View view);
	}

	private FrameLayout mapContainer;
	private MapController mapController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_fragment, container, false);
		mapContainer = (FrameLayout) view.findViewById(R.id.map_container);
		MapView mapView = new MapView(getActivity());
		mapContainer.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		TipView tipView = new TipView(getActivity());
		// The tip is added after the map, so it draws above it.
		mapContainer.addView(tipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		mapController = new MapController(getActivity(), mapView, tipView);
		AppConfig.defaultIcon = writeIcon(R.drawable.terminal_icon_default, "default_icon.png");
		AppConfig.maleIcon = writeIcon(R.drawable.terminal_icon_male, "male_icon.png");
		AppConfig.femaleIcon = writeIcon(R.drawable.terminal_icon_female, "female_icon.png");
		return view;
	}

	/** The watches' stock icons are files (icons of watches are files too), written once. */
	private String writeIcon(int id, String name) {
		File file = new File(getActivity().getFilesDir(), name);
		// An existing file is left as it is, so each icon is copied only on the first run.
		if (!file.exists()) {
			try {
				InputStream in = getResources().openRawResource(id);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				// The loop stops when read returns -1 at the end of the stream, and also on 0.
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				AppLog.getInstance().debug("icon not written: " + e);
			}
		}
		// The path is returned whether or not the copy succeeded, so callers always get the same
		// path for a name.
		return file.getPath();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((OnMapLoadedListener) getActivity()).onMapLoaded(getView());
		mapController.setMapType(DB.getMapType(getActivity(), AppConfig.userId));
	}

	public FrameLayout getMapContainer() {
		return mapContainer;
	}

	public MapController getMapController() {
		return mapController;
	}
}

/*
 * Checks MapNavigator's chooser dialog with Baidu Map and Amap first absent, then one installed,
 * then both, through the shadow package manager. A missing app leads to its store page. A chosen
 * but missing Baidu Map falls back to Amap with converted coordinates. Installed apps get route
 * intents. fitListViewHeight and isNetworkAvailable are checked separately.
 */
package com.selravan.kids.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Navigation to the watch with a map app, and the two helpers. */
@RunWith(RobolectricTestRunner.class)
public class MapNavigatorTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Both points are in Baidu's coordinates; the Baidu intent carries them unchanged.
	 */
	private final LatLng watch = new LatLng(39.915, 116.404);
	private final LatLng me = new LatLng(39.9, 116.39);

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** Navigates and picks the dialog's row (0 Baidu Map, 1 Amap); the intent started. */
	private Intent choose(int row) {
		// Toasts are cleared first so one from an earlier choice can't pass for this one.
		ShadowToast.reset();
		new MapNavigator().navigate(activity, watch, me);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("使用以下方式导航到宝贝", shadowOf(dialog).getTitle().toString());
		// The dialog's list is the first child of its custom view container.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		assertEquals("百度地图", list.getAdapter().getItem(0));
		list.performItemClick(null, row, row);
		assertFalse(dialog.isShowing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theChosenMapAppNavigatesOrItsStorePageOpens() {
		// Nothing is installed yet: row 0 opens Baidu Map's store page and a toast asks to
		// navigate again after installing a map.
		Intent store = choose(0);
		assertEquals("market://details?id=com.baidu.BaiduMap", store.getDataString());
		assertEquals("安装地图后再次进行导航", ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.autonavi.minimap", choose(1).getDataString());

		install("com.autonavi.minimap");
		// Baidu Map chosen but missing: Amap, with the point turned from Baidu's coordinates into its own
		Intent amap = choose(0);
		assertEquals("com.autonavi.minimap", amap.getPackage());
		String uri = amap.getDataString();
		assertTrue(uri, uri.startsWith("androidamap://route?"));
		// The pattern keeps what lies between &dlat= and the next &, so dlat and dlon must each be
		// followed by another parameter.
		double dlat = Double.parseDouble(uri.replaceAll(".*&dlat=([^&]*)&.*", "$1"));
		double dlon = Double.parseDouble(uri.replaceAll(".*&dlon=([^&]*)&.*", "$1"));
		// 39.915, 116.404 come out about 0.0061 lower in latitude and 0.0064 lower in longitude,
		// within 0.0005.
		assertEquals(39.9089, dlat, 0.0005);
		assertEquals(116.3976, dlon, 0.0005);

		install("com.baidu.BaiduMap");
		Intent baidu = choose(0);
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		// origin is the phone's position and destination the watch's.
		assertTrue(baidu.getDataString(), baidu.getDataString().startsWith("bdapp://map/direction?origin=latlng:39.9,116.39|"));
		assertTrue(baidu.getDataString(), baidu.getDataString().contains("destination=latlng:39.915,116.404|"));
		assertEquals("com.autonavi.minimap", choose(1).getPackage());
	}

	@Test
	public void listHeightFitsItsRowsAndNetworkStateIsRead() {
		ListView list = new ListView(activity);
		// The height starts at 10 so that a changed value shows.
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		// measure(0, 0) is an unspecified measure spec, which gives the row's natural height.
		row.measure(0, 0);
		MapNavigator.fitListViewHeight(list);
		// Three rows with a divider between each pair: 3 row heights plus 2 divider heights.
		assertEquals(3 * row.getMeasuredHeight() + 2 * list.getDividerHeight(), list.getLayoutParams().height);

		// Robolectric reports a connected network by default; once the active network is null the
		// helper must say false.
		assertTrue(MapNavigator.isNetworkAvailable(activity));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(MapNavigator.isNetworkAvailable(activity));
	}
}

/*
 * Shows an AlertDialog listing the entries of the nav_apps string array, titled title followed by
 * name. The tapped row's position picks a package name by index and hands it to the listener.
 */
package com.selravan.kids.extra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selravan.kids.yc.R;

/**
 * Lists the map apps (Baidu Map, Amap) under "title + name" and reports the chosen one's package.
 */
public class ChoiceDialog extends AlertDialog {
	/**
	 * Must keep the same order as R.array.nav_apps, because the tapped position indexes this array
	 * directly.
	 */
	private static final String[] PACKAGES = { "com.baidu.BaiduMap", "com.autonavi.minimap" };

	public ChoiceDialog(Context context, final PackageCheckListener listener, String title, String name) {
		super(context);
		setTitle(title + name);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				context.getResources().getStringArray(R.array.nav_apps)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is closed before the listener runs.
				dismiss();
				listener.onPackageChecked(PACKAGES[position]);
			}
		});
		setView(list);
	}
}

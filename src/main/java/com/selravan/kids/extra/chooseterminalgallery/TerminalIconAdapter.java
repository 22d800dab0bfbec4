/*
 * Turns a list of image file paths into ImageViews, one per watch, for the gallery's row. An item
 * is its path, and an id is its list index.
 */
package com.selravan.kids.extra.chooseterminalgallery;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The watches' icons, one image file each.
 */
public class TerminalIconAdapter extends BaseAdapter {
	private List<String> icons;
	private final Context context;

	public TerminalIconAdapter(List<String> icons, Context context) {
		this.icons = icons;
		this.context = context;
	}

	/**
	 * Replaces the list and notifies observers. ChooseTerminalGallery rebuilds its row itself
	 * after calling this.
	 */
	public void setIcons(List<String> icons) {
		this.icons = icons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Object getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a passed ImageView, else creates one. The gallery passes null, so it gets a new
		// view each time.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		String path = icons.get(position);
		// A null path leaves the view without an image, but it still gets the grey background
		// below.
		view.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
		view.setBackgroundColor(0xFF90A4AE);
		return view;
	}
}

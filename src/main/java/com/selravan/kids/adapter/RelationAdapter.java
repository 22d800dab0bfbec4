/*
 * Pairs the names in R.array.relations with the drawables in R.array.relation_pics by index, in
 * two parallel lists built once in the constructor. Each RelationShip also gets an
 * android.resource URI to its picture. selected holds the chosen index, 0 at first: select changes
 * it and redraws, getView colours that cell, and getSelected returns its RelationShip.
 */
package com.selravan.kids.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.entity.RelationShip;
import com.selravan.kids.yc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The relations (R.array.relations, a picture each in R.array.relation_pics) as a grid; one is
 * selected, the first at the start.
 */
public class RelationAdapter extends BaseAdapter {
	private final Context context;
	private final List<RelationShip> relations = new ArrayList<RelationShip>();
	private final List<Integer> pictures = new ArrayList<Integer>();
	/**
	 * Index into relations; starts at 0.
	 */
	private int selected;

	public RelationAdapter(Context context) {
		this.context = context;
		Resources res = context.getResources();
		String[] names = res.getStringArray(R.array.relations);
		TypedArray pics = res.obtainTypedArray(R.array.relation_pics);
		for (int i = 0; i < names.length; i++) {
			// relation_pics needs at least as many entries as relations: a missing entry yields id
			// 0, and getResourceEntryName then throws.
			int picture = pics.getResourceId(i, 0);
			RelationShip relation = new RelationShip();
			relation.name = names[i];
			relation.picPath = "android.resource://" + context.getPackageName() + "/drawable/"
					+ res.getResourceEntryName(picture);
			relations.add(relation);
			pictures.add(picture);
		}
		// The TypedArray must be returned once it has been read; the ids already copied stay
		// valid.
		pics.recycle();
	}

	public void select(int position) {
		// The position is not bounds-checked here; an index outside 0..getCount()-1 makes
		// getSelected throw IndexOutOfBoundsException.
		selected = position;
		notifyDataSetChanged();
	}

	public RelationShip getSelected() {
		return relations.get(selected);
	}

	@Override
	public int getCount() {
		return relations.size();
	}

	@Override
	public Object getItem(int position) {
		return relations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, and only new ones are inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.relation_grid_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.relation_iv)).setImageResource(pictures.get(position));
		((TextView) convertView.findViewById(R.id.relation_tv)).setText(relations.get(position).name);
		// Set on every call, because a recycled view may still carry the selected colour of
		// another position.
		convertView.setBackgroundResource(position == selected ? R.color.relation_selected : R.color.relation_normal);
		return convertView;
	}
}

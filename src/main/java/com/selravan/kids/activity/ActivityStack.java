/*
 * A single process-wide list of activities, kept in the order they were added; remove drops the
 * first equal entry and does nothing when the activity is absent.
 */
package com.selravan.kids.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities.
 */
public class ActivityStack {
	private static final ActivityStack instance = new ActivityStack();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStack getInstance() {
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}
}

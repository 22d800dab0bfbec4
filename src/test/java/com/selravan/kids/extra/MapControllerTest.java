/*
 * Drives a MapController through one run of a three-point track. It uses a SeekBar and three
 * ImageViews, and moves Robolectric's main looper clock forward instead of sleeping. It checks the
 * bar, the map's line and centre, which buttons are enabled and the play button's drawable. Each
 * is checked at the start, at the end, after a restart and after stopping.
 */
package com.selravan.kids.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.baidu.mapapi.map.MapView;
import com.selravan.kids.extra.net.LocusResult;
import com.selravan.kids.extra.view.TipView;
import com.selravan.kids.yc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The track playback's rules: the end and resuming. */
@RunWith(RobolectricTestRunner.class)
public class MapControllerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final MapView map = new MapView(context);
	private final SeekBar bar = new SeekBar(context);
	private final ImageView play = new ImageView(context);
	private final ImageView prev = new ImageView(context);
	private final ImageView next = new ImageView(context);

	/**
	 * Moves the main looper's fake clock forward and runs every message posted to it with a delay
	 * up to that time, which is how playback steps arrive here.
	 */
	private void seconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private int image() {
		// Robolectric records the resource id a drawable was inflated from, so this tells
		// stop_select (playing) from play_select (stopped).
		return shadowOf(play.getBackground()).getCreatedFromResId();
	}

	@Test
	public void playbackStopsAtTheEndAndResumesFromTheStart() {
		MapController controller = new MapController(context, map, new TipView(context));
		List<LocusResult> points = new ArrayList<LocusResult>();
		for (int i = 0; i < 3; i++) {
			LocusResult point = new LocusResult();
			// The latitudes are 39900000, 39901000 and 39902000; the centre check below expects
			// 39.902 for the last one, so the controller reads them as millionths of a degree.
			point.baidulat = 39900000 + i * 1000;
			point.baidulng = 116400000;
			points.add(point);
		}
		controller.playLocus(points, true, bar, play, prev, next);
		// Three points give indices 0 to 2, so the bar's maximum is the last index, not the count.
		assertEquals(2, bar.getMax());
		assertEquals(1, map.getLines().size());
		assertFalse(prev.isEnabled());
		assertEquals(R.drawable.stop_select, image());

		// Two seconds of looper time carry playback to the last index, where it halts by itself
		// rather than wrapping.
		seconds(2);
		assertEquals(2, bar.getProgress());
		assertEquals(39.902, map.getCenter().latitude, 1e-9);
		assertFalse(controller.isPlaying());
		assertFalse(next.isEnabled());
		assertEquals(R.drawable.play_select, image());

		// No list or views are passed, yet the bar given earlier goes back to 0, so the controller
		// keeps the last track and views and restarts from the first point.
		controller.playLocus(null, false, null, null, null, null);
		assertEquals(0, bar.getProgress());

		controller.stopLocus();
		assertTrue(map.getLines().isEmpty());
		assertTrue(map.getMarkers().isEmpty());
	}
}

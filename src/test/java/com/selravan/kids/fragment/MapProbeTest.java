package com.selravan.kids.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selravan.kids.yc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapProbeTest {
	public static class Probe extends FragmentActivity implements MapFragment.OnMapLoadedListener {
		public View loaded;
		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			setContentView(R.layout.first_activity);
		}
		@Override
		public void onMapLoaded(View view) {
			loaded = view;
			System.out.println("PROBE loaded " + view + " frag=" + getSupportFragmentManager().findFragmentById(R.id.map));
		}
	}

	@Test
	public void probe() {
		Probe p = Robolectric.buildActivity(Probe.class).setup().get();
		System.out.println("PROBE " + p.loaded);
	}
}

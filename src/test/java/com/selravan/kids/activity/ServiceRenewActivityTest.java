/*
 * Opens the service-renewal screen for watch T1002 after the backend's watches load, and checks
 * the title and the line that gives the watch's name and service end date.
 */
package com.selravan.kids.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.selravan.kids.Backend;
import com.selravan.kids.yc.R;

/** The watch's service expiry. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRenewActivityTest {

	@Test
	public void showsTheWatchsExpiry() throws Exception {
		Backend.watchesLoaded();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceRenewActivity.class)
				.putExtra("terminalid", "T1002");
		Activity activity = Robolectric.buildActivity(ServiceRenewActivity.class, intent).setup().get();
		assertEquals("服务续费", ((TextView) activity.findViewById(R.id.title_bar_name)).getText().toString());
		// The end date reads as year, month and day, with month and day padded to two digits, as
		// in 01月 and 15日.
		assertEquals("小红的服务截至2027年01月15日",
				((TextView) activity.findViewById(R.id.ServiceText)).getText().toString());
	}
}

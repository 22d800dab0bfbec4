/*
 * Runs LocationRequester.locate against the local backend and records each status the callback
 * receives, stopping at the first status other than 101. A watch that answers late, a watch that
 * is off and an unreachable backend each give a different status list, which is checked as a
 * whole.
 */
package com.selravan.kids.extra;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selravan.kids.Backend;
import com.selravan.kids.extra.net.LocationResult;
import com.selravan.kids.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The statuses a locate answers with. */
@RunWith(RobolectricTestRunner.class)
public class LocationRequesterTest {
	/**
	 * Synchronized lists, since the callback may be called on a thread other than the test's.
	 */
	private final List<LocationResult> fixes = Collections.synchronizedList(new ArrayList<LocationResult>());

	@After
	public void tearDown() {
		// pollInterval is static, so it is restored to keep a shortened interval out of other
		// tests.
		LocationRequester.pollInterval = 2000;
	}

	private List<Integer> locate(String terminalId) throws Exception {
		final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
		final CountDownLatch done = new CountDownLatch(1);
		fixes.clear();
		LocationCallback callback = new LocationCallback(terminalId) {
			@Override
			public void onResult(int status, LocationResult location) {
				statuses.add(status);
				fixes.add(location);
				// 101 is treated as an interim status; any other status ends the wait.
				if (status != 101) {
					done.countDown();
				}
			}
		};
		LocationRequester.locate(callback, "k1001", "1001", terminalId, RuntimeEnvironment.getApplication());
		// Fails if no final status arrives within five seconds.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		return statuses;
	}

	@Test
	public void locateAnswersByWhatTheWatchAndTheBackendDo() throws Exception {
		BackendServer server = Backend.start();
		// Polling every 300 ms keeps the delayed case within the five-second wait.
		LocationRequester.pollInterval = 300;
		JsonObject watch = server.state().data.getAsJsonObject("map").getAsJsonObject("T1001");

		// the watch does not answer in time: the last fix again
		watch.addProperty("locatedelay", 60000);
		assertEquals(asList(101, 102), locate("T1001"));
		// Both callbacks carry the same location time, so the second one gives back the location
		// the first one had.
		assertEquals(fixes.get(0).curdatetime, fixes.get(1).curdatetime);

		// the watch is off: refused; the backend out of reach: no answer
		assertEquals(asList(2), locate("T1002"));
		AppConfig.serverHost = "127.0.0.2";
		assertEquals(asList(1), locate("T1001"));
	}
}

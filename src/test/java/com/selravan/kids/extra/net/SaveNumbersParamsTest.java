/*
 * Sends the family, monitor and SOS number lists for watch T1001 synchronously through NetClient,
 * and each must get state 0. It then reads the watch's record from the server's state to see what
 * was stored under family, monitor and sos.
 */
package com.selravan.kids.extra.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selravan.kids.Backend;
import com.selravan.kids.extra.NetClient;
import com.selravan.kids.extra.swipelistview.PhoneContact;
import com.selravan.kids.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveNumbersParamsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static PhoneContact contact(String name, String number) {
		PhoneContact contact = new PhoneContact();
		contact.name = name;
		contact.number = number;
		return contact;
	}

	@Test
	public void numberListsAreKeptForTheWatch() throws Exception {
		BackendServer server = Backend.start();
		// The first name holds a space and double quotes, so it must be escaped correctly in the
		// request to come back unchanged.
		PhoneContact[] family = { contact("爸爸 \"老王\"", "13911112222"), contact("妈妈", "13933334444") };
		PhoneContact[] monitor = { contact("爸爸", "13911112222") };
		// An empty SOS list must still be accepted and replace the stored list with an empty one.
		PhoneContact[] sos = {};
		Params[] requests = { new SaveFamilyParams("k1001", "1001", "T1001", family),
				new SaveMonitorNumberParams("k1001", "1001", "T1001", monitor),
				new SaveSosParams("k1001", "1001", "T1001", sos) };
		for (Params params : requests) {
			// The Params' toString labels whichever request fails.
			assertEquals(params.toString(), 0, NetClient.getState(NetClient.requestSync(context, params)));
		}
		JsonObject watch = server.state().terminal("T1001");
		JsonArray kept = watch.getAsJsonArray("family");
		assertEquals(2, kept.size());
		assertEquals("爸爸 \"老王\"", kept.get(0).getAsJsonObject().get("phonename").getAsString());
		assertEquals("13933334444", kept.get(1).getAsJsonObject().get("phonenumber").getAsString());
		// The server copies each contact's idx straight from the request, so this checks the idx
		// the client sent for the second contact.
		assertEquals(2, kept.get(1).getAsJsonObject().get("idx").getAsInt());
		assertEquals("13911112222",
				watch.getAsJsonArray("monitor").get(0).getAsJsonObject().get("phonenumber").getAsString());
		assertEquals(0, watch.getAsJsonArray("sos").size());
	}
}

/*
 * Sends raw JSON commands through RemoteQueryClient.request to the local backend and parses the
 * replies. It tries a login, then a watch name long enough to span several reads. Last, a request
 * to a host with no server must give null.
 */
package com.selravan.kids.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selravan.kids.Backend;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteQueryClientTest {

	@Test
	public void answersComeFromTheServerAndNullWhenNothingListens() throws Exception {
		BackendServer server = Backend.start();
		String answer = RemoteQueryClient.request("{\"cmd\":\"login\",\"username\":\"" + Backend.USERNAME
				+ "\",\"password\":\"" + Backend.PASSWORD + "\"}");
		JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
		assertEquals(0, json.get("code").getAsInt());
		assertEquals("k1001", json.getAsJsonObject("result").get("userkey").getAsString());
		// a long non-ASCII answer arrives whole, wherever a character falls across reads
		for (int i = 0; i < 3; i++) {
			// 4000 copies of a three-byte UTF-8 character after zero, one or two ASCII letters, so
			// the multibyte characters cross read boundaries at each of the three byte alignments.
			String name = "xx".substring(0, i) + new String(new char[4000]).replace('\0', '红');
			// queryuserterminalinfo answers with the terminal's stored name field, so setting it
			// here changes the next reply.
			server.state().terminal("T1002").addProperty("name", name);
			answer = RemoteQueryClient.request("{\"cmd\":\"queryuserterminalinfo\",\"userkey\":\"k1001\","
					+ "\"userterminalids\":[\"UT1002\"]}");
			json = JsonParser.parseString(answer).getAsJsonObject();
			assertEquals(name, json.getAsJsonArray("result").get(0).getAsJsonObject().get("name").getAsString());
		}

		AppConfig.serverHost = "127.0.0.2";
		assertNull(RemoteQueryClient.request("{\"cmd\":\"login\"}"));
	}
}

package com.selravan.kids.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selravan.kids.Backend;
import com.selravan.kids.extra.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteQueryClientTest {

	@Test
	public void answersComeFromTheServerAndNullWhenNothingListens() throws Exception {
		Backend.start();
		String answer = RemoteQueryClient.request("{\"cmd\":\"login\",\"username\":\"" + Backend.USERNAME
				+ "\",\"password\":\"" + Backend.PASSWORD + "\"}");
		JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
		assertEquals(0, json.get("code").getAsInt());
		assertEquals("k1001", json.getAsJsonObject("result").get("userkey").getAsString());
		// a non-ASCII answer arrives whole
		answer = RemoteQueryClient.request("{\"cmd\":\"queryuserterminalinfo\",\"userkey\":\"k1001\","
				+ "\"userterminalids\":[\"UT1002\"]}");
		json = JsonParser.parseString(answer).getAsJsonObject();
		assertEquals("小红", json.getAsJsonArray("result").get(0).getAsJsonObject().get("name").getAsString());

		String host = AppConfig.serverHost;
		AppConfig.serverHost = "127.0.0.2";
		try {
			assertNull(RemoteQueryClient.request("{\"cmd\":\"login\"}"));
		} finally {
			AppConfig.serverHost = host;
		}
	}
}

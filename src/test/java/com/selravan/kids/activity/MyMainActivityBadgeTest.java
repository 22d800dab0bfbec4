/*
 * Drives the map screen's unread badges from push.db alone. A logged-in account with one watch
 * starts MyMainActivity. A chat row is then written straight into push.db, and MainService gets
 * one start command with a type extra. The title, chat and side-menu badges must then show, with a
 * count of 1. Marking the chat read and pressing the read button in SecurityActivity must hide
 * them again. The test never touches the map screen in between, so every change has to reach it
 * through the content observer. Destroying the screen last checks that it removed its observer.
 */
package com.selravan.kids.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.selravan.kids.Backend;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.push.MainService;
import com.selravan.kids.extra.push.MyContentProvider;
import com.selravan.kids.extra.push.PushDbHelper;
import com.selravan.kids.server.BackendServer;
import com.selravan.kids.yc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The map screen's unread badges follow push.db through its content observer. */
@RunWith(RobolectricTestRunner.class)
public class MyMainActivityBadgeTest {
	/**
	 * Robolectric's application, used for the database helper, the service intent and the content
	 * resolver alike.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aSyncShowsTheRedPointsAndChatBadgeAndReadingHidesThem() throws Exception {
		BackendServer server = Backend.start();
		Backend.loggedIn();
		// one watch, so it is the picked one
		JsonArray terminals = new JsonArray();
		terminals.add("T1001");
		// The backend state is changed before the activity is built, so the first list the screen
		// loads already holds only T1001.
		server.state().user("userid", "1001").add("terminals", terminals);
		ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup();
		MyMainActivity activity = controller.get();
		// Setup returns before the network load ends; waiting for AppConfig.currentTerminal means
		// the badges are read with a watch picked, not on an empty screen.
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return AppConfig.currentTerminal != null;
			}
		});
		final View title = activity.findViewById(R.id.title_red_point);
		final TextView chat = (TextView) activity.findViewById(R.id.chat_red_point);
		// Both badges start INVISIBLE, not GONE, which is the value the later awaits compare
		// against.
		assertEquals(View.INVISIBLE, title.getVisibility());
		assertEquals(View.INVISIBLE, chat.getVisibility());

		// a chat message from the watch arrives, then the message center's sync
		PushDbHelper.getInstance(context).getWritableDatabase().execSQL(
				"INSERT INTO chat (fromid, toid, isread) VALUES (?, ?, 0)", new Object[] { "T1001", "1001" });
		Intent sync = new Intent(context, MainService.class).putExtra("type", 1044);
		// Robolectric does not run started services itself, so the service is built and given one
		// start command directly.
		Robolectric.buildService(MainService.class, sync).create().startCommand(0, 1);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return title.getVisibility() == View.VISIBLE && chat.getVisibility() == View.VISIBLE;
			}
		});
		// One unread row from T1001 to 1001 gives the count text 1.
		assertEquals("1", chat.getText().toString());
		// 450 ms clears the screen's click guard so the menu click is not dropped; idling 500 ms
		// then lets the menu open before its badge is read.
		Thread.sleep(450);
		activity.findViewById(R.id.title_bar_left_iv).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_red_point).getVisibility());

		// the chat is read, then the watch's two tabs in the message center
		PushDbHelper.getInstance(context).getWritableDatabase().execSQL("UPDATE chat SET isread = 1");
		Bundle bundle = new Bundle();
		bundle.putString("terminalid", "T1001");
		SecurityActivity center = Robolectric.buildActivity(SecurityActivity.class,
				new Intent(context, SecurityActivity.class).putExtras(bundle)).setup().get();
		// The center was opened for T1001; after this click the map screen, never touched
		// directly, must hide both badges.
		center.findViewById(R.id.security_userread_btn).performClick();
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return title.getVisibility() == View.INVISIBLE && chat.getVisibility() == View.INVISIBLE;
			}
		});

		// a closed map screen no longer follows push.db; the message center still does
		controller.pause().stop().destroy();
		// Exactly one observer may remain on CONTENT_URI, the still-live center's, so the
		// destroyed map screen must have removed its own.
		assertEquals(1, shadowOf(context.getContentResolver()).getContentObservers(MyContentProvider.CONTENT_URI).size());
	}
}

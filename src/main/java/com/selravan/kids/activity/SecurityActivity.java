/*
 * Shows the push message history for one terminal in two tabs. Tab 1 holds terminal alerts:
 * charger, low battery, fence, SOS and notices. Tab 2 holds user messages: follow requests and
 * admin appointments. Rows are read from MyContentProvider tables into two in-memory lists, sorted
 * newest first and handed to a PushListFragment, and showing a tab marks its rows read in the
 * provider. A ContentObserver registered on the first resume reloads both lists when the provider
 * changes, while swipes, tab buttons and a confirm dialog switch or clear tabs by currentTab.
 */
package com.selravan.kids.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.PrefUtil;
import com.selravan.kids.extra.SafeHandler;
import com.selravan.kids.extra.TerminalUtil;
import com.selravan.kids.extra.net.TerminalConfigResult;
import com.selravan.kids.extra.push.MainService;
import com.selravan.kids.extra.push.MyContentProvider;
import com.selravan.kids.extra.push.PushDataQueries;
import com.selravan.kids.extra.push.PushListFragment;
import com.selravan.kids.extra.push.RefreshCallback;
import com.selravan.kids.extra.chooseterminalgallery.TerminalGallery;
import com.selravan.kids.view.WaitDialog;
import com.selravan.kids.yc.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecurityActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Messages for tab 2, replaced by a new list object on each loadUserMessages, so references
	 * taken earlier go stale after a reload.
	 */
	private List<SecurityActivity.MessageItem> userMessages;
	/**
	 * Messages for tab 1, rebuilt from five sources and replaced wholesale on each
	 * loadTerminalMessages.
	 */
	private List<SecurityActivity.MessageItem> terminalMessages;
	private PushListFragment listFragment;
	private ImageView deleteIcon;
	private TextView emptyText;
	private ImageView emptyIcon;
	private TextView terminalBadgeText;
	private TextView userBadgeText;
	private String terminalId;
	private TerminalConfigResult terminalConfig;
	/**
	 * True from onCreate until the first onResume, which does the one-time observer registration
	 * and service start.
	 */
	private boolean firstResume;
	/**
	 * 1 means the terminal tab and 2 the user tab; set by onCreate and switchTab.
	 */
	private int currentTab;
	/**
	 * Swipe tracking state read and written by dispatchTouchEvent; 4 is idle.
	 */
	private int swipeState = 4;
	/**
	 * Position of the last ACTION_DOWN inside the content area, used as the origin for swipe
	 * deltas.
	 */
	private float touchDownX;
	private float touchDownY;
	private View terminalBadgeLayout;
	private View userBadgeLayout;
	private NotificationManager notificationManager;
	private String terminalName;
	private WaitDialog waitDialog;
	private View terminalTabButton;
	private View userTabButton;
	private View contentView;
	/**
	 * Handler with no message handling; it delivers the observer's callbacks and runs the delayed
	 * refresh callback.
	 */
	private SafeHandler handler = new SafeHandler() {

		@Override
		public void handleMessage(Message msg)
		{
		}
	};
	private ContentObserver contentObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange)
		{
			// Both lists are rebuilt, then switchTab redisplays the current tab and marks its rows
			// read in the provider. The badge is counted from isRead values as loaded by
			// reloadAll, before that update.
			reloadAll();
			if (currentTab == 1) {
				switchTab(1);
				updateUserBadge(countUnread(userMessages));
			}
			else {
				switchTab(2);
				updateTerminalBadge(countUnread(terminalMessages));
			}
		}
	};

	/**
	 * Counts items with isRead 0; an empty list gives 0, which hides a badge.
	 */
	private int countUnread(List<SecurityActivity.MessageItem> messages)
	{
		int unreadCount = 0;
		for (SecurityActivity.MessageItem msg : messages) {
			if (msg.isRead == 0)
				unreadCount++;
		}
		return unreadCount;
	}

	/**
	 * A negative deltaX (finger moved left) on tab 1 goes to tab 2, and a positive deltaX on tab 2
	 * goes back to tab 1. Any other combination, such as a left swipe while already on tab 2, does
	 * nothing. The target tab's button is disabled and its badge cleared, as in onClick.
	 */
	private void handleSwipe(float deltaX)
	{
		if (deltaX < 0 && currentTab == 1) {
			terminalTabButton.setEnabled(true);
			userTabButton.setEnabled(false);
			updateUserBadge(0);
			switchTab(2);
		}
		else {
			if (deltaX > 0 && currentTab == 2) {
				terminalTabButton.setEnabled(false);
				userTabButton.setEnabled(true);
				updateTerminalBadge(0);
				switchTab(1);
			}
		}
	}

	/**
	 * Tests the event's x and y against the content view's visible rectangle in screen
	 * coordinates; true means the press landed in the list area.
	 */
	private boolean isTouchInContent(MotionEvent event)
	{
		Rect r = new Rect();
		contentView.getGlobalVisibleRect(r);
		if (!r.contains((int) event.getX(), (int) event.getY()))
			return false;
		return true;
	}

	/**
	 * True when previous has the strictly larger timestamp; sortByDateDesc uses this to find the
	 * largest remaining timestamp.
	 */
	private boolean isNewer(SecurityActivity.MessageItem previous, SecurityActivity.MessageItem current)
	{
		return previous.timestamp > current.timestamp;
	}

	/**
	 * Selection sort: each pass finds the item with the largest timestamp and moves it to the
	 * result, so the output is newest first. It empties the input list and takes quadratic time.
	 * Example: timestamps 5, 9, 7 come out as 9, 7, 5. Equal timestamps keep their order, since a
	 * later item replaces latest only when strictly larger.
	 */
	private List<SecurityActivity.MessageItem> sortByDateDesc(List<SecurityActivity.MessageItem> items)
	{
		List<SecurityActivity.MessageItem> sorted = new ArrayList();
		while (items.size() > 0) {
			SecurityActivity.MessageItem latest = items.get(0);
			for (int i = 1; i < items.size(); i++) {
				SecurityActivity.MessageItem msg = items.get(i);
				if (isNewer(msg, latest))
					latest = msg;
			}
			sorted.add(latest);
			// MessageItem does not override equals, so remove drops exactly this object.
			items.remove(latest);
		}
		return sorted;
	}

	/**
	 * A count of 0 hides the badge entirely.
	 */
	private void updateTerminalBadge(int count)
	{
		if (count == 0) {
			terminalBadgeLayout.setVisibility(View.GONE);
		}
		else {
			terminalBadgeLayout.setVisibility(View.VISIBLE);
			// Counts of 100 or more show "99+", so the badge never needs more than three
			// characters.
			if (count < 100)
				terminalBadgeText.setText(count + "");
			else
				terminalBadgeText.setText("99+");
		}
	}

	/**
	 * Deletes each item's row from the table chosen by its type, then clears the current tab's
	 * in-memory list and shows the empty state. An empty list returns early and changes nothing.
	 */
	private void deleteMessages(List<SecurityActivity.MessageItem> messages)
	{
		if (messages.isEmpty())
			return;
		// Iterating a copy keeps the loop apart from the passed list, which is the same list
		// cleared below.
		List<SecurityActivity.MessageItem> messagesCopy = new ArrayList();
		messagesCopy.addAll(messages);
		Iterator iterator = messagesCopy.iterator();
		while (iterator.hasNext()) {
			SecurityActivity.MessageItem msg = (SecurityActivity.MessageItem) iterator.next();
			Uri uri = null;
			// Type selects the table: 1 pass auth, 2 phone auth, 3 owner change, 4 charger, 5 low
			// battery, 6 fence, 7 SOS; any other value falls to the detach-notice table.
			if (msg.type == 1) {
				uri = MyContentProvider.authPassUri;
			}
			else {
				if (msg.type == 2) {
					uri = MyContentProvider.authPhoneUri;
				}
				else {
					if (msg.type == 3) {
						uri = MyContentProvider.ownerChangeUri;
					}
					else {
						if (msg.type == 4) {
							uri = MyContentProvider.chargerUri;
						}
						else {
							if (msg.type == 5) {
								uri = MyContentProvider.lowBatteryUri;
							}
							else {
								if (msg.type == 6) {
									uri = MyContentProvider.pushFencingUri;
								}
								else {
									if (msg.type == 7) {
										uri = MyContentProvider.sosMsgUri;
									}
									else {
										uri = MyContentProvider.detachNoticeUri;
									}
								}
							}
						}
					}
				}
			}
			getContentResolver().delete(uri, "_id = ?", new String[] { msg.id });
		}
		deleteIcon.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
		emptyIcon.setVisibility(View.VISIBLE);
		// Tab 1 shows terminalMessages, so that list is cleared and handed back to the fragment
		// empty.
		if (currentTab == 1) {
			terminalMessages.clear();
			listFragment.setData(terminalMessages);
		}
		else {
			userMessages.clear();
			listFragment.setData(userMessages);
		}
	}

	/**
	 * Same rules as updateTerminalBadge: 0 hides it, 1 to 99 show the number, and 100 or more
	 * shows "99+".
	 */
	private void updateUserBadge(int count)
	{
		if (count == 0) {
			userBadgeLayout.setVisibility(View.GONE);
		}
		else {
			userBadgeLayout.setVisibility(View.VISIBLE);
			if (count < 100)
				userBadgeText.setText(count + "");
			else
				userBadgeText.setText("99+");
		}
	}

	/**
	 * Writes isread 1 to the provider with one update per unread item, matched by _id; the items
	 * in memory keep isRead 0. Type 9 maps to detach notices, while type 8 and unknown types are
	 * skipped.
	 */
	private void markAsRead(List<SecurityActivity.MessageItem> messages)
	{
		ContentValues v = new ContentValues();
		v.put("isread", 1);

		for (SecurityActivity.MessageItem item : messages)
			if (item.isRead == 0) {
				switch (item.type) {
				case 1:
					getContentResolver().update(MyContentProvider.authPassUri, v, "_id = ?",
							new String[] { item.id });
					break;
				case 2:
					getContentResolver().update(MyContentProvider.authPhoneUri, v, "_id = ?",
							new String[] { item.id });
					break;
				case 3:
					getContentResolver().update(MyContentProvider.ownerChangeUri, v, "_id = ?",
							new String[] { item.id });
					break;
				case 4:
					getContentResolver().update(MyContentProvider.chargerUri, v, "_id = ?",
							new String[] { item.id });
					break;
				case 5:
					getContentResolver().update(MyContentProvider.lowBatteryUri, v, "_id = ?",
							new String[] { item.id });
					break;
				case 6:
					getContentResolver().update(MyContentProvider.pushFencingUri, v, "_id = ?",
							new String[] { item.id });
					break;
				case 7:
					getContentResolver().update(MyContentProvider.sosMsgUri, v, "_id = ?", new String[] { item.id });
					break;
				case 8:
				default:
					break;
				case 9:
					getContentResolver().update(MyContentProvider.detachNoticeUri, v, "_id = ?",
							new String[] { item.id });
					break;
				}
			}
	}

	/**
	 * Records the tab, marks its list read, gives it to the fragment and swaps the empty-state
	 * views against the delete icon. Button enabled states and badges are left to the callers.
	 */
	private void switchTab(int tabIndex)
	{
		currentTab = tabIndex;
		if (tabIndex == 1) {
			markAsRead(terminalMessages);
			listFragment.setData(terminalMessages);
			if (terminalMessages.isEmpty()) {
				emptyIcon.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
				deleteIcon.setVisibility(View.GONE);
			}
			else {
				// The empty views keep their layout space; the delete icon uses GONE.
				emptyIcon.setVisibility(View.INVISIBLE);
				emptyText.setVisibility(View.INVISIBLE);
				deleteIcon.setVisibility(View.VISIBLE);
			}
		}
		else {
			markAsRead(userMessages);
			listFragment.setData(userMessages);
			if (userMessages.isEmpty()) {
				emptyIcon.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
				deleteIcon.setVisibility(View.GONE);
			}
			else {
				emptyIcon.setVisibility(View.INVISIBLE);
				emptyText.setVisibility(View.INVISIBLE);
				deleteIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds both lists as new objects; callers must pass them to the fragment again, for
	 * example through switchTab.
	 */
	private void reloadAll()
	{
		loadTerminalMessages();
		loadUserMessages();
	}

	/**
	 * Concatenates charger, low battery, fence, SOS and notice rows for this terminal and user,
	 * then sorts them all newest first.
	 */
	private void loadTerminalMessages()
	{
		terminalMessages = new ArrayList();
		List<SecurityActivity.MessageItem> messages = queryChargerMessages();
		if (!messages.isEmpty())
			terminalMessages.addAll(messages);
		messages = queryLowBatteryMessages();
		if (!messages.isEmpty())
			terminalMessages.addAll(messages);
		messages = queryFencingMessages();
		if (!messages.isEmpty())
			terminalMessages.addAll(messages);
		messages = querySosMessages();
		if (!messages.isEmpty())
			terminalMessages.addAll(messages);
		// Notices come through PushDataQueries instead of a local query method.
		messages = PushDataQueries.queryNoticeMessages(getContentResolver(), AppConfig.userId, terminalId);
		if (!messages.isEmpty())
			terminalMessages.addAll(messages);
		terminalMessages = sortByDateDesc(terminalMessages);
	}

	/**
	 * Merges follow requests and admin appointments and sorts them newest first.
	 */
	private void loadUserMessages()
	{
		userMessages = new ArrayList();
		List<SecurityActivity.MessageItem> messages = queryAuthMessages();
		if (!messages.isEmpty())
			userMessages.addAll(messages);
		messages = queryAppointmentMessages();
		if (!messages.isEmpty())
			userMessages.addAll(messages);
		userMessages = sortByDateDesc(userMessages);
	}

	/**
	 * Phone-auth rows become type 2. Indexes follow the projection order: 4 is the display time, 6
	 * the phone, and 7 the date used as timestamp. A null cursor yields an empty list.
	 */
	private List<SecurityActivity.MessageItem> queryAuthMessages()
	{
		Cursor c = getContentResolver()
				.query(MyContentProvider.authPhoneUri, new String[] { "_id", "isread", "isauth", "imei",
						"time", "logid", "phone", "date" }, "terminalid = ? and userid = ?", new String[] {
								terminalId, AppConfig.userId }, "_id desc");
		List<SecurityActivity.MessageItem> result = new ArrayList();
		if (c != null) {
			while (c.moveToNext()) {
				SecurityActivity.MessageItem msg = new SecurityActivity.MessageItem();
				msg.type = 2;
				msg.id = c.getString(0);
				msg.isRead = c.getInt(1);
				msg.authState = c.getInt(2);
				// Text is the phone number, then the followed string, then the terminal name.
				msg.text = c.getString(6) + getString(R.string.followed) + terminalName;
				msg.time = c.getString(4);
				msg.timestamp = c.getLong(7);
				msg.logId = c.getString(5);
				msg.imei = c.getString(3);
				msg.phone = c.getString(6);
				result.add(msg);
			}
			c.close();
		}
		return result;
	}

	/**
	 * Appointment rows become type 3. No sort order is requested, because sortByDateDesc orders
	 * the merged list.
	 */
	private List<SecurityActivity.MessageItem> queryAppointmentMessages()
	{
		Cursor c = getContentResolver().query(MyContentProvider.ownerChangeUri,
				new String[] { "_id", "isread", "imei", "time", "date" }, "terminalid = ? and userid = ?",
				new String[] { terminalId, AppConfig.userId }, null);
		List<SecurityActivity.MessageItem> result = new ArrayList();
		if (c != null) {
			while (c.moveToNext()) {
				SecurityActivity.MessageItem msg = new SecurityActivity.MessageItem();
				msg.type = 3;
				msg.id = c.getString(0);
				msg.isRead = c.getInt(1);
				msg.text = getString(R.string.appointed_amin1) + terminalName + getString(R.string.appointed_admin2);
				msg.time = c.getString(3);
				msg.timestamp = c.getLong(4);
				result.add(msg);
			}
			c.close();
		}
		return result;
	}

	/**
	 * Charger rows become type 4, with text built from the terminal name, display time from column
	 * 4 and timestamp from column 5.
	 */
	private List<SecurityActivity.MessageItem> queryChargerMessages()
	{
		Cursor c = getContentResolver().query(MyContentProvider.chargerUri,
				new String[] { "_id", "isread", "userterminalname", "ischager", "time", "date" },
				"terminalid = ? and userid = ?", new String[] { terminalId, AppConfig.userId }, null);
		List<SecurityActivity.MessageItem> result = new ArrayList();
		if (c != null) {
			while (c.moveToNext()) {
				SecurityActivity.MessageItem msg = new SecurityActivity.MessageItem();
				msg.type = 4;
				msg.id = c.getString(0);
				msg.isRead = c.getInt(1);
				msg.text = terminalName + getString(R.string.need_chager);
				msg.time = c.getString(4);
				msg.timestamp = c.getLong(5);
				result.add(msg);
			}
			c.close();
		}
		return result;
	}

	/**
	 * Low battery rows become type 5, read with the same column layout as charger rows.
	 */
	private List<SecurityActivity.MessageItem> queryLowBatteryMessages()
	{
		Cursor c = getContentResolver().query(MyContentProvider.lowBatteryUri,
				new String[] { "_id", "isread", "userterminalname", "islowbat", "time", "date" },
				"terminalid = ? and userid = ?", new String[] { terminalId, AppConfig.userId }, null);
		List<SecurityActivity.MessageItem> result = new ArrayList();
		if (c != null) {
			while (c.moveToNext()) {
				SecurityActivity.MessageItem msg = new SecurityActivity.MessageItem();
				msg.type = 5;
				msg.id = c.getString(0);
				msg.isRead = c.getInt(1);
				msg.text = terminalName + getString(R.string.lowbattery);
				msg.time = c.getString(4);
				msg.timestamp = c.getLong(5);
				result.add(msg);
			}
			c.close();
		}
		return result;
	}

	/**
	 * Fence rows become type 6. Column 3 chooses the text: 1 means arrived at the fence named in
	 * column 7, and anything else means left it. Origin lat and lng are read as ints from columns
	 * 10 and 9.
	 */
	private List<SecurityActivity.MessageItem> queryFencingMessages()
	{
		Cursor c = getContentResolver()
				.query(MyContentProvider.pushFencingUri, new String[] { "_id", "isread", "userterminalname",
						"notice", "time", "pushdesc", "fencingid", "fencingname", "date", "origilng", "origilat" },
						"terminalid = ? and userid = ?", new String[] { terminalId, AppConfig.userId }, null);
		List<SecurityActivity.MessageItem> result = new ArrayList();
		if (c != null) {
			while (c.moveToNext()) {
				SecurityActivity.MessageItem msg = new SecurityActivity.MessageItem();
				msg.type = 6;
				msg.id = c.getString(0);
				msg.isRead = c.getInt(1);
				msg.fencingId = c.getString(6);
				msg.originLat = c.getInt(10);
				msg.originLng = c.getInt(9);
				msg.arrivedFlag = c.getInt(3);
				if (c.getInt(3) == 1) {
					msg.text = (terminalName + getString(R.string.arrived) + c.getString(7));
				}
				else {
					msg.text = (terminalName + getString(R.string.leaved) + c.getString(7));
				}
				msg.time = c.getString(4);
				msg.timestamp = c.getLong(8);
				result.add(msg);
			}
			c.close();
		}
		return result;
	}

	/**
	 * SOS rows become type 7. Here time is column 6 and date column 7, with origin lat from column
	 * 4 and lng from column 3.
	 */
	private List<SecurityActivity.MessageItem> querySosMessages()
	{
		Cursor c = getContentResolver()
				.query(MyContentProvider.sosMsgUri,
						new String[] { "_id", "isread", "userterminalname", "origilng", "origilat", "pushdesc",
								"time", "date" }, "terminalid = ? and userid = ?", new String[] {
										terminalId, AppConfig.userId }, null);
		List<SecurityActivity.MessageItem> result = new ArrayList();
		if (c != null) {
			while (c.moveToNext()) {
				SecurityActivity.MessageItem msg = new SecurityActivity.MessageItem();
				msg.type = 7;
				msg.id = c.getString(0);
				msg.isRead = c.getInt(1);
				msg.text = (terminalName + getString(R.string.sos_notice_desc));
				msg.time = c.getString(6);
				msg.timestamp = c.getLong(7);
				msg.originLat = c.getInt(4);
				msg.originLng = c.getInt(3);
				result.add(msg);
			}
			c.close();
		}
		return result;
	}

	/**
	 * Must run after setContentView and after terminalId is set, because initTitleBar loads the
	 * terminal's icon and name.
	 */
	private void initViews()
	{
		initTitleBar();
		terminalTabButton = findViewById(R.id.security_terminalread_btn);
		terminalTabButton.setOnClickListener(this);
		userTabButton = findViewById(R.id.security_userread_btn);
		userTabButton.setOnClickListener(this);
		terminalBadgeLayout = findViewById(R.id.security_terminalread_count_rl);
		userBadgeLayout = findViewById(R.id.security_userread_count_rl);
		terminalBadgeText = ((TextView) findViewById(R.id.security_terminalread_count_tv));
		userBadgeText = ((TextView) findViewById(R.id.security_userread_count_tv));
		emptyIcon = ((ImageView) findViewById(R.id.no_message_iv));
		emptyText = ((TextView) findViewById(R.id.no_message_tv));
		contentView = findViewById(R.id.content);
		waitDialog = new WaitDialog(this, R.style.wait_dialog);
		waitDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * The delete icon starts visible; onCreate hides it when tab 1 is empty.
	 */
	private void initTitleBar()
	{
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		deleteIcon = ((ImageView) findViewById(R.id.title_bar_right_iv));
		deleteIcon.setVisibility(View.VISIBLE);
		deleteIcon.setBackgroundResource(R.drawable.select_delete_log);
		deleteIcon.setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText(getString(R.string.msg_center));
		ImageView terminalIcon = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		terminalIcon.setVisibility(View.VISIBLE);
		terminalIcon.setImageBitmap(TerminalGallery.loadIcon(this,
				TerminalUtil.getTerminalIconId(terminalId), TerminalUtil.getGender(terminalId)));
		TextView terminalNameView = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		terminalNameView.setVisibility(View.VISIBLE);
		terminalNameView.setText(TerminalUtil.getName(terminalId));
	}

	private void showDeleteDialog()
	{
		new SecurityActivity.ConfirmDeleteDialog(this).show();
	}

	/**
	 * Deletes one row by _id and removes the item from the current tab's list; the fragment is not
	 * given new data here.
	 */
	public void removeMessage(Uri uri, String id, SecurityActivity.MessageItem msg)
	{
		getContentResolver().delete(uri, "_id = ?", new String[] { id });
		if (currentTab == 1)
			terminalMessages.remove(msg);
		else
			userMessages.remove(msg);
	}

	/**
	 * Starts MainService with type 1044, then calls back after a fixed 1.5 s delay posted on the
	 * handler; a null callback is skipped.
	 */
	public void refreshAfterSync(final RefreshCallback callback)
	{
		Intent i = new Intent(this, MainService.class);
		i.putExtra("type", 1044);
		startService(i);
		handler.postDelayed(new Runnable() {

			@Override
			public void run()
			{
				if (callback != null) {
					callback.onRefresh();
				}
			}
		}, 1500L);
	}

	/**
	 * State 3 deletes the request row by logid, and any other state is written to isauth, with 0
	 * stored as 2. Example: stateOnServer 0 writes isauth 2, so the cleanup that follows, which
	 * deletes rows still at isauth 0 for the same imei and phone, spares this row. Only the user
	 * list is reloaded, and it is redrawn only if tab 2 is showing.
	 */
	public void updateAuthState(String logId, String imei, String phone, int stateOnServer)
	{
		if (stateOnServer == 3) {
			getContentResolver().delete(MyContentProvider.authPhoneUri, "logid = ?", new String[] { logId });
		}
		else {
			ContentValues cv = new ContentValues();
			cv.put("isauth", stateOnServer == 0 ? 2 : stateOnServer);
			getContentResolver().update(MyContentProvider.authPhoneUri, cv, "logid = ?", new String[] { logId });
		}
		getContentResolver().delete(MyContentProvider.authPhoneUri, "isauth = ? and imei = ? and phone = ?",
				new String[] { "0", imei, phone });
		loadUserMessages();
		if (currentTab == 2) {
			switchTab(2);
		}
	}

	// A horizontal swipe over the content area switches between the two tabs.
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// swipeState: 4 idle, 3 tracking, 5 vertical
		// move (no swipe), 2 swipe done. Only UP resets the state to 4, so each gesture can switch
		// tabs at most once.
		switch (event.getAction()) {
		// UP ends the gesture, whatever state it reached.
		case MotionEvent.ACTION_UP:
			swipeState = 4;
			break;
		case MotionEvent.ACTION_DOWN:
			if (isTouchInContent(event)) {
				touchDownX = event.getX();
				touchDownY = event.getY();
				// A press within 40 pixels of the left edge is not tracked as a swipe.
				if (touchDownX > 40.0F)
					swipeState = 3;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (swipeState == 3) {
				float moveX = event.getX();
				float moveY = event.getY();
				float deltaX = moveX - touchDownX;
				float deltaY = moveY - touchDownY;
				// Vertical travel is checked first, so a move past 120 pixels on both axes counts
				// as vertical and switches no tab.
				if ((deltaY > 120.0F) || (deltaY < -120.0F)) {
					swipeState = 5;
				}
				else {
					if ((deltaX > 120.0F) || (deltaX < -120.0F)) {
						swipeState = 2;
						// The event is turned into CANCEL before it reaches super, so children
						// drop the gesture in progress rather than treat it as a click or scroll.
						event.setAction(MotionEvent.ACTION_CANCEL);
						handleSwipe(deltaX);
					}
				}

			}
			break;
		}
		// The event always goes on to super, possibly rewritten as CANCEL.
		return super.dispatchTouchEvent(event);
	}

	public String getTerminalId()
	{
		return terminalId;
	}

	public void dismissWaitDialog()
	{
		waitDialog.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		// Back arrow finishes, and the right icon asks before clearing. Each tab button disables
		// itself, enables the other and clears its own badge before switching.
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			finish();
			break;
		case R.id.title_bar_right_iv:
			showDeleteDialog();
			break;
		case R.id.security_terminalread_btn:
			terminalTabButton.setEnabled(false);
			userTabButton.setEnabled(true);

			updateTerminalBadge(0);
			switchTab(1);
			break;
		case R.id.security_userread_btn:
			terminalTabButton.setEnabled(true);
			userTabButton.setEnabled(false);
			updateUserBadge(0);
			switchTab(2);
			break;
		}
	}

	/**
	 * Tab 1 starts selected, but the fragment only receives data on the first onResume. Only the
	 * user badge is set, because the terminal tab is already open.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);

		// The "terminalid" extra must be read before initViews and reloadAll, which both use it.
		terminalId = getIntent().getStringExtra("terminalid");
		terminalConfig = AppConfig.terminalConfigMap.get(terminalId);
		terminalName = TerminalUtil.getName(terminalId);
		notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
		initViews();
		reloadAll();
		firstResume = true;
		currentTab = 1;
		listFragment = new PushListFragment();
		// commit runs the transaction later, so setData waits for onResume.
		getSupportFragmentManager().beginTransaction().add(R.id.security_listview_frame, listFragment).commit();
		updateUserBadge(countUnread(userMessages));
		if (terminalMessages.size() == 0) {
			deleteIcon.setVisibility(View.GONE);

			emptyIcon.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		}
		terminalTabButton.setEnabled(false);
		userTabButton.setEnabled(true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration made on the first onResume.
		getContentResolver().unregisterContentObserver(contentObserver);
		handler.destroyed = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// On restore, login state is refilled from preferences and the app restarts at
		// MyMainActivity, finishing this screen instead of rebuilding it.
		AppConfig.userName = PrefUtil.getString(this, "username", null);
		AppConfig.userId = PrefUtil.getString(this, "userid", null);
		AppConfig.isLogin = true;
		startActivity(new Intent(this, MyMainActivity.class));
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs once. It marks tab 1 read, shows it, registers the observer on baseUri without
		// descendants and starts MainService with type 1044.
		if (firstResume) {
			firstResume = false;
			markAsRead(terminalMessages);
			listFragment.setData(terminalMessages);
			getContentResolver().registerContentObserver(MyContentProvider.baseUri, false, contentObserver);
			Intent i = new Intent(this, MainService.class);
			i.putExtra("type", 1044);
			startService(i);
		}
	}

	/**
	 * Dialog asking to clear every message of the tab showing when it is confirmed.
	 */
	private class ConfirmDeleteDialog extends Dialog
	{
		public ConfirmDeleteDialog(Context context)
		{
			super(context);
		}

		/**
		 * Width comes from AppConfig.contentWidth, and the transparent
		 * background lets the layout draw its own frame.
		 */
		public void configureWindow()
		{
			Window dialogWindow = getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			lp.width = AppConfig.contentWidth;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		/**
		 * Both buttons act on ACTION_UP and return false, so the touch still reaches the view's
		 * own handling.
		 */
		public void initDialogViews()
		{
			((TextView) findViewById(R.id.myTerminal)).setText(getString(R.string.delete));
			((TextView) findViewById(R.id.dialog_msg_tv)).setText(getString(R.string.confirm_clear_message));
			findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{

					// Acts on UP. It dismisses the dialog, then clears every message of the
					// tab showing at that moment.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						SecurityActivity.ConfirmDeleteDialog.this.dismiss();

						if (currentTab == 1)
							deleteMessages(terminalMessages);
						else
							deleteMessages(userMessages);
					}
					return false;
				}
			});
			findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP) {
						SecurityActivity.ConfirmDeleteDialog.this.dismiss();
					}
					return false;
				}
			});
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// FEATURE_NO_TITLE must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.dialog_cancelterminal);

			configureWindow();
			initDialogViews();
		}
	}

	/**
	 * One record for every message kind; type tells which fields are filled. Auth fields are set
	 * only for type 2, fencingId and arrivedFlag only for 6, and origin only for 6 and 7. isRead 0
	 * means unread.
	 */
	public static class MessageItem
	{
		public String phone;
		public String imei;
		public String logId;
		public int authState;
		/**
		 * timestamp comes from the date column and drives sorting; time is the display string.
		 */
		public long timestamp;
		public String time;
		public String text;
		public String id;
		public int isRead;
		public int type;
		public int arrivedFlag;
		public String fencingId;
		public int originLat;
		public int originLng;
	}
}

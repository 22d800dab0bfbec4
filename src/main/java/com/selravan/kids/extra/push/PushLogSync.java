/*
 * Pulls the account's guardianship log once and copies each record into its push table. start
 * hands the work to NetClient's executor. sync sends a one-off request with the user key and
 * parses the whole answer with Gson. It inserts the authpass and authphone records, then each push
 * map's fencing, SOS, low-battery and charger entries. values builds the columns every row shares.
 * Each insert is its own provider call, so baseUri observers are notified once per inserted row.
 */
package com.selravan.kids.extra.push;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.selravan.kids.entity.GuardianShipLog;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.NetClient;
import com.selravan.kids.extra.net.Params;
import com.selravan.kids.network.GsonFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * MainService's type 1044: reads the account's push records not fetched yet from the server and
 * writes them into push.db through MyContentProvider, unread.
 */
public class PushLogSync {

	/** Runs the sync off the main thread. */
	public static void start(Context context) {
		// The application context outlives the caller, so the background task holds no activity or
		// service.
		final Context appContext = context.getApplicationContext();
		NetClient.execute(new Runnable() {
			@Override
			public void run() {
				sync(appContext);
			}
		});
	}

	private static void sync(Context context) {
		// Captured as final so the anonymous Params below can write it.
		final String userKey = AppConfig.userKey;
		// An anonymous Params: the action name and type 1044 identify the request, and serialize
		// puts only the user key into the body.
		String answer = NetClient.requestSync(context, new Params("getguardianshiplog") {
			@Override
			public int getType() {
				return 1044;
			}

			@Override
			protected void serialize() {
				builder.append("\"userkey\":\"").append(string(userKey)).append("\"");
			}
		});
		// A failed request or a nonzero state ends the sync with nothing written.
		if (answer == null || NetClient.getState(answer) != 0) {
			return;
		}
		// The whole answer is read as GuardianShipLog; a missing result ends the sync.
		GuardianShipLog.GuardianShipLogResult log = GsonFactory.newInstance().fromJson(answer, GuardianShipLog.class)
				.getResult();
		if (log == null) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		if (log.getAuthpass() != null) {
			for (GuardianShipLog.GuardianShipLogResult.AuthPass pass : log.getAuthpass()) {
				// Auth pass records carry no watch id, so their terminalid column is null.
				ContentValues v = values(pass.getTime(), null);
				v.put("ispass", pass.isIspass() ? 1 : 0);
				v.put("imei", pass.getImei());
				resolver.insert(MyContentProvider.authPassUri, v);
			}
		}
		if (log.getAuthphone() != null) {
			for (GuardianShipLog.GuardianShipLogResult.AuthPhone phone : log.getAuthphone()) {
				ContentValues v = values(phone.getTime(), phone.getTerminalid());
				v.put("isauth", phone.isIsauth() ? 1 : 0);
				v.put("imei", phone.getImei());
				v.put("logid", phone.getLogid());
				v.put("phone", phone.getPhone());
				resolver.insert(MyContentProvider.authPhoneUri, v);
			}
		}
		// Without push maps the sync ends here, after the auth records are already written.
		if (log.getPushmaps() == null) {
			return;
		}
		for (GuardianShipLog.GuardianShipLogResult.PushMaps map : log.getPushmaps()) {
			if (map.getPushfencing() != null) {
				for (GuardianShipLog.GuardianShipLogResult.PushMaps.PushFencing fence : map.getPushfencing()) {
					// Each fence entry becomes its own row, taking the watch id and name from the
					// enclosing map.
					ContentValues v = values(fence.getTime(), map.getTerminalid());
					v.put("userterminalname", map.getUserterminalname());
					v.put("notice", fence.getNotice());
					v.put("pushdesc", fence.getPushdesc());
					v.put("fencingid", fence.getFencingid());
					v.put("fencingname", fence.getFencingname());
					resolver.insert(MyContentProvider.pushFencingUri, v);
				}
			}
			GuardianShipLog.GuardianShipLogResult.PushMaps.Sosmsg sos = map.getSosmsg();
			if (sos != null) {
				ContentValues v = values(sos.getTime(), map.getTerminalid());
				v.put("userterminalname", map.getUserterminalname());
				v.put("origilng", sos.getOrigilng());
				v.put("origilat", sos.getOrigilat());
				v.put("pushdesc", sos.getPushdesc());
				resolver.insert(MyContentProvider.sosMsgUri, v);
			}
			// Low battery and charger use the map's own time, and each true flag adds one row with
			// its column set to 1.
			if (map.isLowbat()) {
				ContentValues v = values(map.getTime(), map.getTerminalid());
				v.put("userterminalname", map.getUserterminalname());
				v.put("islowbat", 1);
				resolver.insert(MyContentProvider.lowBatteryUri, v);
			}
			if (map.isChager()) {
				ContentValues v = values(map.getTime(), map.getTerminalid());
				v.put("userterminalname", map.getUserterminalname());
				v.put("ischager", 1);
				resolver.insert(MyContentProvider.chargerUri, v);
			}
		}
	}

	/** A new unread row of the user: date is the record's time in ms, time its "yyyy-MM-dd HH:mm:ss" text. */
	private static ContentValues values(String time, String terminalId) {
		// The pattern uses the phone's default locale and time zone, so the stored milliseconds
		// depend on that zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			// Text that does not fit the pattern gives a ParseException, and the row is then
			// stamped with the current time.
			date = format.parse(time);
		} catch (ParseException e) {
			date = new Date();
		}
		ContentValues v = new ContentValues();
		v.put("userid", AppConfig.userId);
		v.put("terminalid", terminalId);
		v.put("isread", 0);
		// Written back through the same format, so the time text and the date milliseconds
		// describe the same moment.
		v.put("time", format.format(date));
		v.put("date", date.getTime());
		return v;
	}
}

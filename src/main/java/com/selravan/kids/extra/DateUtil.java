package com.selravan.kids.extra;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Times of the backend, which keeps every watch's times in its own zone (GMT+8).
 */
public class DateUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** The watch's time "yyyy-MM-dd HH:mm:ss" in the phone's zone; an unreadable time as it is. */
	public static String toLocalTime(String terminalId, String time) {
		if (time == null) {
			return null;
		}
		SimpleDateFormat server = new SimpleDateFormat(FORMAT);
		server.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		try {
			return new SimpleDateFormat(FORMAT).format(server.parse(time));
		} catch (ParseException e) {
			AppLog.getInstance().debug(terminalId + ": time " + time);
			return time;
		}
	}
}

/*
 * Formats and parses the single pattern yyyy-MM-dd HH:mm:ss in the default time zone, with a new
 * SimpleDateFormat for each call because that class is not thread-safe.
 */
package com.telvivo.nuoche.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String TimetoDate(long millis) {
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(millis));
	}

	/**
	 * Whole minutes from earlier to later, both in TimetoDate's format.
	 */
	public static long MinutesBetween(String later, String earlier) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
		try {
			// Integer division truncates toward zero: values 90 seconds apart give 1, and a later
			// value before the earlier one gives a negative count.
			return (format.parse(later).getTime() - format.parse(earlier).getTime()) / (60 * 1000);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

package com.raltafen.common.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the maker's date helpers that the project calls.
 */
public class DateUtil {

	public static String formatToPattern(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatToTheDay(Date date) {
		return formatToPattern(date, "yyyy-MM-dd");
	}

	public static String formatToTheSecond(Date date) {
		return formatToPattern(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static Date parseToDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("cannot parse [" + text + "] as " + pattern, e);
		}
	}

	public static Date getBeforeDaysDate(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return calendar.getTime();
	}

	/**
	 * The last millisecond of the given date's day.
	 */
	public static Date getDayEnd(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime();
	}
}

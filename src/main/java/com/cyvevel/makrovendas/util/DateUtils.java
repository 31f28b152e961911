/*
 * Static date helpers built on SimpleDateFormat and GregorianCalendar in the default locale and
 * time zone; each call makes its own formatter or calendar, so no state is shared between calls.
 */
package com.cyvevel.makrovendas.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

	public static String formatDate(Date date) {
		return formatDate(date, "dd/MM/yyyy");
	}

	public static String formatDate(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		return sdf.format(date);
	}

	/**
	 * month is zero-based as in Calendar; the time of day is kept from the current moment.
	 */
	public static Date buildDate(int year, int month, int dayOfMonth) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		return cal.getTime();
	}

	public static Date parseDate(String date) throws ParseException {
		int indexDash = date.indexOf('-');
		if (indexDash >= 0) date = date.replace('-', '/');
		String pattern = "dd/MM/yyyy";
		// After dashes become slashes, a third character other than '/' means year first; length
		// then picks the time part: 13 adds hours, 16 hours and minutes, 19 or more seconds too,
		// anything else date only.
		if (date.length() >= 3 && date.charAt(2) != '/') pattern = "yyyy/MM/dd";
		if (date.length() == 13) pattern += " HH";
		if (date.length() == 16) pattern += " HH:mm";
		if (date.length() >= 19) pattern += " HH:mm:ss";
		return parseDate(date, pattern);
	}

	public static Date parseDate(String date, String pattern) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Non-lenient, so out-of-range fields such as day 32 raise ParseException instead of
		// rolling over.
		sdf.setLenient(false);
		return sdf.parse(date);
	}

	public static Date addDays(Date date, int days) {
		return addPeriod(date, 0, 0, days);
	}

	public static Date addPeriod(Date date, int years, int months, int days) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		// Days are added before months and years, so the month step works on the already shifted
		// day.
		cal.add(GregorianCalendar.DAY_OF_MONTH, days);
		cal.add(GregorianCalendar.MONTH, months);
		cal.add(GregorianCalendar.YEAR, years);
		return cal.getTime();
	}

	public static int getDayOfMonth(final Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public static int getMonth(final Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal.get(Calendar.MONTH);
	}

	public static int getYear(final Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}
}

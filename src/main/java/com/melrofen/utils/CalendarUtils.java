/*
 * Moves the given Calendar to day 1 or to its month's actual last day, changing the caller's
 * object in place, and returns that instant as a Date with the time of day unchanged.
 */
package com.melrofen.utils;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

	public static Date getFirstDayInMonth(final Calendar cal) {
		cal.set(Calendar.DATE, 1);
		return cal.getTime();
	}

	public static Date getLastDayInMonth(final Calendar cal) {
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		return cal.getTime();
	}

}

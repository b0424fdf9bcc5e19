package com.avast.android.utils.time;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for date/time operations.
 */
public final class TimeUtils {

	/**
	 * A private constructor so that this class cannot be instantiated.
	 */
	private TimeUtils() {
	}

	public static int getDaysDiff(long timeStart, long timeEnd) {
		// The result is start minus end, so it is positive when timeStart is later; toDays
		// truncates toward zero, so 47 hours gives 1.
		return (int) TimeUnit.MILLISECONDS.toDays(timeStart - timeEnd);
	}

	/**
	 * Determine if the two dates are within the same day.
	 *
	 * @param time1 First time to compare
	 * @param time2 Second time to compare
	 * @return true if the dates are within the same day
	 */
	public static boolean isInSameDay(long time1, long time2) {
		// Uses the default time zone and locale, so the same pair can compare differently on
		// another device.
		Calendar firstCal = Calendar.getInstance();
		firstCal.setTime(new Date(time1));

		Calendar secondCal = Calendar.getInstance();
		secondCal.setTime(new Date(time2));

		// Both year and day of year must match; the same day number in different years is not the
		// same day.
		return (firstCal.get(Calendar.YEAR) == secondCal.get(Calendar.YEAR)) &&
				(firstCal.get(Calendar.DAY_OF_YEAR) == secondCal.get(Calendar.DAY_OF_YEAR));
	}
}

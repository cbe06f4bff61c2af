package jp.co.beltelio.rfc2459;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.beltelio.X209.Choice;
import jp.co.beltelio.X209.Date;
import jp.co.beltelio.X209.GeneralizedTime;
import jp.co.beltelio.X209.UTCTime;

/**
 * Time
 *     <PRE>
 *     Time ::= CHOICE {
 *          utcTime        UTCTime,
 *          generalTime    GeneralizedTime }
 *     </PRE>
 *
 * Nothing is selected until the value is decoded or set from a date.
 */

public class Time extends Choice {
	public UTCTime utcTime;
	public GeneralizedTime generalTime;

	private void init() {
		Require("utcTime", 0, 23);
		Require("generalTime", 0, 24);

		utcTime = new UTCTime();
		generalTime = new GeneralizedTime();
	}

	public Time() {
		init();
	}

	/**
	 * Dates from 1950 to 2049 are held as UTCTime, all others as GeneralizedTime (RFC2459 4.1.2.5).
	 */
	public Time(java.util.Date date) {
		init();
		// The calendar is set to GMT so the fields are taken in UTC, not the local zone; near
		// midnight on 31 December the local year could differ.
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
		time.setTime(date);
		int year = time.get(Calendar.YEAR);
		try {
			if (1950 <= year && year < 2050) {
				// Calendar.MONTH counts from 0, so January (0) becomes 1. 2049 is held as UTCTime
				// "49"; 2050 would read back as 1950, so it goes to GeneralizedTime.
				utcTime = new UTCTime(year, time.get(Calendar.MONTH) + 1,
					time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY),
					time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
				Enable(0, 23);
			} else {
				generalTime = new GeneralizedTime(date);
				Enable(0, 24);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The date of the selected alternative, or null while nothing is selected.
	 */
	public java.util.Date Date() {
		// Null also covers a Time made from a date that could not be converted, as nothing was
		// enabled then.
		Date selected = (Date)Selected(Class(), Type());
		if (selected == null) {
			return null;
		}
		return selected.Date();
	}

	public String toString() {
		Date selected = (Date)Selected(Class(), Type());
		if (selected == null) {
			return "";
		}
		return selected.toString();
	}
}

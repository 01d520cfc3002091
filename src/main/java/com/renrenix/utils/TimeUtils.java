/*
 * Turns timestamps into short display strings relative to the device's current time, choosing
 * among "just now", a minute count, time of day, yesterday, this year and other year formats.
 * Server strings in "yyyy-MM-dd HH:mm:ss" form are parsed as times in a zone built from the
 * configured server offset. The result is then compared with the device clock, and day and year
 * fields are read in the device's zone. Two static calendars are shared state that every
 * getTimeString call overwrites. The inOne* helpers compare two server strings field by field.
 */
package com.renrenix.utils;

import com.renrenix.App;
import com.renrenix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
	
	/**
	 * The four display patterns come from string resources when the class loads, so resources must
	 * be reachable the first time this class is used.
	 */
	private static final SimpleDateFormat timeOfDayFormat = new SimpleDateFormat(Res.S(R.string.time_format1));
	private static final SimpleDateFormat yesterdayFormat = new SimpleDateFormat(Res.S(R.string.time_format2));
	private static final SimpleDateFormat thisYearFormat = new SimpleDateFormat(Res.S(R.string.time_format3));
	private static final SimpleDateFormat otherYearFormat = new SimpleDateFormat(Res.S(R.string.time_format4));

	/**
	 * Its zone is set to the server zone in the static block, so parsed strings are read as
	 * server-local wall time.
	 */
	private static final SimpleDateFormat MYSQLDATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static final TimeZone SERVER_TIMEZONE; 
	/**
	 * Holds the timestamp being formatted; overwritten on each call.
	 */
	private static final Calendar SERVER_CALENDAR;
	/**
	 * Holds the current device time; overwritten on each call.
	 */
	private static final Calendar CLIENT_CALENDAR;
	
	static {
		// server offset is given in seconds; build a "GMT+hh" zone id from the whole hours
		final int timezoneOffsetServer = App.getConfig().getServerGmtOffset() / 60 / 60;
		// Integer division truncates, so a 19800-second offset becomes 5 and yields "GMT+05". An
		// offset of 10800 gives "GMT+03", and -18000 gives "GMT-05". Zero takes the "-" branch and
		// gives "GMT-00".
		final String sign = timezoneOffsetServer > 0 ? "+" : "-";
		final int timezoneOffsetServerAbs = Math.abs(timezoneOffsetServer);
		SERVER_TIMEZONE = TimeZone.getTimeZone("GMT" + sign + (timezoneOffsetServerAbs < 10 ? ("0" + timezoneOffsetServerAbs) : Integer.toString(timezoneOffsetServerAbs)));
		MYSQLDATEFORMAT.setTimeZone(SERVER_TIMEZONE);
		
		SERVER_CALENDAR = Calendar.getInstance();
		CLIENT_CALENDAR = Calendar.getInstance();
	}
	
	/**
	 * If parsing fails, the exception is swallowed and SERVER_CALENDAR keeps whatever instant it
	 * last held, which is the class-load time if no earlier call set it.
	 */
	public static String getTimeString(String datetime) {
		
		SERVER_CALENDAR.setTimeZone(SERVER_TIMEZONE);
		
		try {
			
			SERVER_CALENDAR.setTime(MYSQLDATEFORMAT.parse(datetime));
								
		} catch (Exception e) {}
		 
		
		// The instant is unchanged, but the DAY_OF_YEAR and YEAR fields read later are computed in
		// the device's zone.
		SERVER_CALENDAR.setTimeZone(TimeZone.getDefault());		
		
		CLIENT_CALENDAR.setTime(new Date());
		
		return getTimeString(SERVER_CALENDAR, CLIENT_CALENDAR);
	}
	
	/**
	 * diff is device time minus timestamp, in milliseconds. For example, 45 seconds gives the
	 * "currently" string, 25 minutes gives "25 " plus the minutes word, and 3 hours gives the time
	 * of day. After 6 hours, a timestamp on a different calendar day goes to yesterday, this-year
	 * or other-year format. A timestamp in the future gives a negative diff and so falls into the
	 * first branch.
	 */
	private static String getTimeString(Calendar serverCalendar, Calendar clientCalendar) {
		
		final long diff = clientCalendar.getTimeInMillis() - serverCalendar.getTimeInMillis();
			
		String text = "";

		
		if ((diff / 1000) < 60) {
			text = Res.S(R.string.time_currently);
		} else {
			
			final long diffMins = (diff / 1000) / 60;
			if (diffMins < 60) {
				text = diffMins + " " + Res.S(R.string.time_minuts);
			} else {
				
				final int serverDay = serverCalendar.get(Calendar.DAY_OF_YEAR);
				final int clientDay = clientCalendar.get(Calendar.DAY_OF_YEAR);						
									
				// Within 6 hours, or on the same day number of the same year, only the time-of-day format is shown.
				if ((((diff / 1000) / 60) / 60 < 6) || (serverDay == clientDay && serverCalendar.get(Calendar.YEAR) == clientCalendar.get(Calendar.YEAR))) {
					text = timeOfDayFormat.format(serverCalendar.getTime());
				} else {
					
					final int serverYear = serverCalendar.get(Calendar.YEAR);
					final int clientYear = clientCalendar.get(Calendar.YEAR);
					
					// Stepping back one day also rolls the year when today is the first day of the
					// year. The calendar is restored on the next line because it is shared state.
					clientCalendar.add(Calendar.DAY_OF_YEAR, -1);
					final int clientDayYesterday = clientCalendar.get(Calendar.DAY_OF_YEAR);
					final int clientYearYesterday = clientCalendar.get(Calendar.YEAR);
					clientCalendar.add(Calendar.DAY_OF_YEAR, 1);
					
					if (serverDay == clientDayYesterday && serverYear == clientYearYesterday) {
						text = yesterdayFormat.format(serverCalendar.getTime());
					} else {
						if (serverYear == clientYear) {
							text = thisYearFormat.format(serverCalendar.getTime());
						} else {
							text = otherYearFormat.format(serverCalendar.getTime());
						}							
					}
				}					
			}
		}
		
		return text;
	}
	
	/**
	 * The millis are an absolute instant, so no parsing or server zone is involved; fields are
	 * read in SERVER_CALENDAR's current zone.
	 */
	public static String getTimeString(long timeInMillis) {
	
		SERVER_CALENDAR.setTimeInMillis(timeInMillis);
		CLIENT_CALENDAR.setTime(new Date());		
		
		return getTimeString(SERVER_CALENDAR, CLIENT_CALENDAR);
	}
	
	/**
	 * Compares the calendar day through Date getters, which use the device default zone rather
	 * than the server zone. Either string failing to parse gives false.
	 */
	public static boolean inOneDay(String date1, String date2) {		
		boolean inOneDay = false;
		
		try {
			
			final Date d_date1 = MYSQLDATEFORMAT.parse(date1);
			final Date d_date2 = MYSQLDATEFORMAT.parse(date2);
			if (d_date1.getYear() == d_date2.getYear() && d_date1.getMonth() == d_date2.getMonth() && d_date1.getDate() == d_date2.getDate()) {
				inOneDay = true;
			}
			
		} catch (Exception e) {}
		
		return inOneDay;
	}
	
	/**
	 * Requires the same calendar hour, not a gap under 60 minutes, so 10:59:00 and 11:01:00 on the
	 * same day give false.
	 */
	public static boolean inOneHour(String date1, String date2) {
		boolean inOneHour = false;
		
		try {
			
			final Date d_date1 = MYSQLDATEFORMAT.parse(date1);
			final Date d_date2 = MYSQLDATEFORMAT.parse(date2);
			if (d_date1.getYear() == d_date2.getYear() && d_date1.getMonth() == d_date2.getMonth() && 
				d_date1.getDate() == d_date2.getDate() && d_date1.getHours() == d_date2.getHours()) {
				inOneHour = true;
			}
			
		} catch (Exception e) {}
		
		return inOneHour;
	}
	
	/**
	 * True only when every field down to the second matches; a parse failure gives false.
	 */
	public static boolean inOneSecond(String date1, String date2) {
		boolean inOneSecond = false;
		
		try {
			
			final Date d_date1 = MYSQLDATEFORMAT.parse(date1);
			final Date d_date2 = MYSQLDATEFORMAT.parse(date2);
			if (d_date1.getYear() == d_date2.getYear() && d_date1.getMonth() == d_date2.getMonth() && 
				d_date1.getDate() == d_date2.getDate() && d_date1.getHours() == d_date2.getHours() && 
				d_date1.getMinutes() == d_date2.getMinutes() && d_date1.getSeconds() == d_date2.getSeconds()) {
				inOneSecond = true;
			}
			
		} catch (Exception e) {}
		
		return inOneSecond;		
	}
}

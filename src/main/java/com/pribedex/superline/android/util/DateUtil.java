package com.pribedex.superline.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	// How the server writes times, e.g. createTime "2019-03-08 14:05:00" (device time zone).
	public static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * Friendly time of a server time string, as formatTime(long). A string that does not parse is
	 * shown as it is, null as "".
	 */
	public static String formatTime(String serverTime) {
		Date date = parse(serverTime);
		if (date == null) {
			return serverTime == null ? "" : serverTime;
		}
		return formatTime(date.getTime());
	}

	/**
	 * 刚刚 under a minute (also for times a little ahead of the device clock), N分钟前 under an
	 * hour, HH:mm today, 昨天 HH:mm yesterday, MM-dd HH:mm earlier this year, else yyyy-MM-dd.
	 */
	public static String formatTime(long millis) {
		long diff = System.currentTimeMillis() - millis;
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Date date = new Date(millis);
		if (millis >= day.getTimeInMillis()) {
			return format(date, "HH:mm");
		}
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (millis >= day.getTimeInMillis()) {
			return "昨天 " + format(date, "HH:mm");
		}
		return format(date, isThisYear(millis) ? "MM-dd HH:mm" : "yyyy-MM-dd");
	}

	/**
	 * Whole minutes between the two times, whichever comes first.
	 */
	public static int getTimeInterval(long time1, long time2) {
		return (int) (Math.abs(time1 - time2) / MINUTE);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Formats a duration in milliseconds, e.g. 75000 with "m:ss" gives "1:15". It is formatted in
	 * UTC so that the device's zone offset does not leak into the minutes.
	 */
	public static String format(long millis, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/**
	 * Title of a post's detail screen: the day of a server time, "M月d日", with the year in front
	 * when it is not this year.
	 */
	public static String formatTitleDate(String serverTime) {
		Date date = parse(serverTime);
		if (date == null) {
			return serverTime == null ? "" : serverTime;
		}
		return format(date, isThisYear(date.getTime()) ? "M月d日" : "yyyy年M月d日");
	}

	/**
	 * Date line under the author of a post: "yyyy-MM-dd HH:mm" of a server time.
	 */
	public static String formatDate(String serverTime) {
		Date date = parse(serverTime);
		if (date == null) {
			return serverTime == null ? "" : serverTime;
		}
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Today's date with the weekday for the feed header, in the system language (e.g. "3月8日
	 * 星期五").
	 */
	public static String formatCurrentTime(Context context) {
		return DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR);
	}

	private static Date parse(String serverTime) {
		if (StringUtil.isBlank(serverTime)) {
			return null;
		}
		try {
			return new SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(serverTime.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static boolean isThisYear(long millis) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}
}

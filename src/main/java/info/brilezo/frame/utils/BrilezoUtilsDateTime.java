/*
 * Static helpers that convert between the current time, epoch milliseconds, Timestamps and
 * formatted text, using Locale.CHINA. A new SimpleDateFormat is built on every call, so no
 * formatter instance is shared between threads.
 */
package info.brilezo.frame.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期时间工具类，默认日期格式 yyyy-MM-dd，默认时间格式 yyyy-MM-dd HH:mm:ss
 */
public class BrilezoUtilsDateTime {

	public static final String DATE_FORMAT = "yyyy-MM-dd";

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// 当前时间
	public static Timestamp getCurrentTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	// 当前日期，yyyy-MM-dd
	public static String getCurrentDate() {
		return getCurrentDate(DATE_FORMAT);
	}

	// 当前日期，指定格式
	public static String getCurrentDate(String pattern) {
		return date2String(System.currentTimeMillis(), pattern);
	}

	// 时间格式化，yyyy-MM-dd HH:mm:ss，空值为空字符串
	public static String date2String(Timestamp time) {
		if (time == null) {
			return "";
		}
		return date2String(time.getTime(), DATE_TIME_FORMAT);
	}

	// 时间格式化，指定格式
	public static String date2String(long time, String pattern) {
		// Uses the JVM's default time zone, so pattern HH:mm turns 0 milliseconds into 08:00 when
		// that zone is UTC+8.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
	}

	// yyyy-MM-dd 格式字符串转毫秒，解析失败为0
	public static long string2LongDate(String date) {
		return string2LongDate(date, DATE_FORMAT);
	}

	// 指定格式字符串转毫秒，解析失败为0
	public static long string2LongDate(String date, String pattern) {
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range field rolls over (month
			// 13 becomes January of the next year), and text after a complete match is ignored.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	// yyyy-MM-dd HH:mm:ss 格式字符串转时间，解析失败为null
	public static Timestamp string2TimeStamp(String time) {
		try {
			// Text shorter than the full pattern, such as a date with no time part, fails to parse
			// and gives null.
			return new Timestamp(new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA).parse(time).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Formats and parses dates through shared static SimpleDateFormat instances, each guarded by
 * locking on that format's own Calendar object, because one SimpleDateFormat keeps mutable working
 * state in that Calendar between calls. Methods that take a caller's format use the same locking,
 * so threads sharing one format object are serialized. It also turns the difference of two second
 * counts into an hh:mm:ss string and gives the current time in whole seconds as text.
 */
package info.brilezo.frame.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Title: BrilezoUtilsDateSystem.java
 * @Package info.brilezo.frame.utils
 * @Description: 日期工具类
 * 
 */
public class BrilezoUtilsDateSystem
{

	// 日期 到时间，-分隔
	public static final SimpleDateFormat DATE_YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	// 日期 到分钟，-分隔
	public static final SimpleDateFormat DATE_YMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	// 日期，-分隔
	public static final SimpleDateFormat DATE_YMD = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	// 日期，-分隔
	public static final SimpleDateFormat DATE_MD = new SimpleDateFormat("MM-dd", Locale.CHINA);
	// 日期 到分钟，-分隔
	public static final SimpleDateFormat DATE_MDHM = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
	// 时分
	public static final SimpleDateFormat DATE_HM = new SimpleDateFormat("HH:mm", Locale.CHINA);
	// 日期 到时间，汉字分隔
	public static final SimpleDateFormat DATE_YMDHMS_CHINA = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
	// 日期 到分钟，汉字分隔
	public static final SimpleDateFormat DATE_YMDHM_CHINA = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
	// 日期，汉字分隔
	public static final SimpleDateFormat DATE_YMD_CHINA = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
	// 日期 到分钟，汉字分隔
	public static final SimpleDateFormat DATE_MDHM_CHINA = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
	// 日期 到分钟，汉字分隔
	public static final SimpleDateFormat DATE_DHM_CHINA = new SimpleDateFormat("dd日 HH:mm", Locale.CHINA);

	// 获取当前日期，DATE_YMD_CHINA到天，汉字分隔
	public static String getCurrentDate()
	{
		// Uses the Chinese-character year-month-day pattern, unlike date2String, which defaults to
		// the dash-separated DATE_YMD.
		String currentDate = null;
		// 同步工具类，设置日期工具格式日期
		synchronized (DATE_YMD_CHINA.getCalendar()) {
			// 将日期工具格式化当前日期
			currentDate = DATE_YMD_CHINA.format(System.currentTimeMillis());
		}
		return currentDate;
	}

	// 获取当前日期，指定格式
	public static String getCurrentDate(SimpleDateFormat dateFormat)
	{
		String currentDate = null;
		// 同步工具类，指定日期工具格式日期
		synchronized (dateFormat.getCalendar()) {
			// 将指定日期工具格式化当前日期
			currentDate = dateFormat.format(System.currentTimeMillis());
		}
		return currentDate;
	}

	// 将日期格式化得到字符串形式
	public static String date2String(long date)
	{
		String currentDate = null;
		// 同步工具类，设置日期工具格式日期
		synchronized (DATE_YMD.getCalendar()) {
			// 将日期工具格式化当前日期
			currentDate = DATE_YMD.format(date);
		}
		return currentDate;
	}
	
	// 将日期格式化得到字符串形式
		public static String date2String(long date,SimpleDateFormat sdf)
		{
			String currentDate = null;
			// 同步工具类，设置日期工具格式日期
			synchronized (sdf.getCalendar()) {
				// 将日期工具格式化当前日期
				currentDate = sdf.format(date);
			}
			return currentDate;
		}

	/**
	 * 将字符串转换为日期格式.默认为 年 月 日格式
	 * 
	 * @param time
	 * @return long 长整形时间
	 */
	public static long string2LongDate(String time)
	{
		// The default pattern needs the Chinese year, month and day characters, so a
		// dash-separated string fails to parse and yields 0.
		return string2LongDate(time, DATE_YMD_CHINA);
	}

	/**
	 * 将字符串转换为日期格式.
	 * 
	 * @param time
	 * @param dateFormat
	 * @return long 长整形时间
	 */
	public static long string2LongDate(String time, SimpleDateFormat dateFormat)
	{
		Date date = null;
		try {
			synchronized (dateFormat.getCalendar()) {
				date = dateFormat.parse(time);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// A ParseException is printed and 0 is returned, the same value the epoch instant
			// itself gives.
			return 0;
		}
		return date.getTime();
	}

	/**
	 * 获取两个时间差值(时:分:秒)
	 * 
	 * @param startTime
	 * @param endTime
	 */
	public static String getTime(long startTime, long endTime)
	{
		String diffTime = "";
		// 时分秒
		long time = (endTime - startTime);
		// The difference is read as seconds: for startTime 0 and endTime 3725, hours 3725/3600 =
		// 1, minutes 125/60 = 2, seconds 125%60 = 5, giving "01:02:05"; inputs are therefore
		// expected in seconds.
		int hourseTime = (int) (time / 3600);
		int minutesTime = (int) (time % 3600) / 60;
		int secondTime = (int) (time % 3600) % 60;
		diffTime = unitFormat(hourseTime) + ":" + unitFormat(minutesTime) + ":" + unitFormat(secondTime);
		return diffTime;
	}

	/**
	 * 位数格式化
	 * 
	 * @param i
	 * @return
	 */
	private static String unitFormat(int i)
	{
		String retStr = null;
		// Only 0 to 9 are zero-padded; hours of 100 or more stay as written, and a negative part,
		// from endTime before startTime, keeps its minus sign, so -5 gives "-5".
		if (i >= 0 && i < 10) {
			retStr = "0" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}
		return retStr;
	}

	/**
	 * 比较时间
	 * 
	 * @param d1
	 * @param d2
	 * @return 1 ：d1在d2后 0： 相等 -1 ：d1在d2前
	 */
	public static int compare(Date d1, Date d2)
	{
		return d1.compareTo(d2);
	}

	/**
	 * 按年月日时分秒格式解析
	 * 
	 * @param str
	 * @return
	 */
	public static Date parseYmdhms(String str)
	{
		try {
			synchronized (DATE_YMDHMS.getCalendar()) {
				return DATE_YMDHMS.parse(str);
			}
		} catch (ParseException e) {
			// A parse failure is rethrown unchecked, unlike string2LongDate, which returns 0.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 按指定格式解析
	 * 
	 * @param partern
	 * @param str
	 * @return
	 */
	public static Date parseYmdhms(String partern, String str)
	{
		// A fresh format per call needs no lock; the pattern follows SimpleDateFormat syntax, and
		// an invalid one throws IllegalArgumentException from the constructor.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(partern, Locale.CHINA);
		try {
			return simpleDateFormat.parse(str);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 按年月日格式解析
	 * 
	 * @param str
	 * @return
	 */
	public static Date parseYmd(String str)
	{
		try {
			synchronized (DATE_YMD.getCalendar()) {
				return DATE_YMD.parse(str);
			}
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将long的毫秒转成string的秒
	 * 
	 * @return
	 */
	public static String getCurrentTimeMillisForPHP()
	{
		String time = String.valueOf(System.currentTimeMillis());
		// currentTimeMillis is 13 digits for present-day times, so keeping the first 10 drops the
		// last three, the same as dividing by 1000.
		time = time.substring(0, 10);
		return time;
	}
}

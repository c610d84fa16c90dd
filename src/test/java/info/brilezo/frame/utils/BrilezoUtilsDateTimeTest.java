/*
 * Checks BrilezoUtilsDateTime's conversions between Timestamp, epoch milliseconds and text, in
 * both directions, and what each one returns for input it cannot parse.
 */
package info.brilezo.frame.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class BrilezoUtilsDateTimeTest {

	/** 时间默认显示到秒，指定格式按格式；日期字符串默认 yyyy-MM-dd */
	@Test
	void formatAndParseRoundTrip() {
		Timestamp time = Timestamp.valueOf("2024-03-05 08:09:10");
		assertEquals("2024-03-05 08:09:10", BrilezoUtilsDateTime.date2String(time));
		// The long overload takes epoch milliseconds, here taken from time.getTime().
		assertEquals("03-05 08:09", BrilezoUtilsDateTime.date2String(time.getTime(), "MM-dd HH:mm"));
		assertEquals(time, BrilezoUtilsDateTime.string2TimeStamp("2024-03-05 08:09:10"));
		// Both sides are read in the JVM's default time zone, so the expected midnight value
		// matches wherever the test runs.
		assertEquals(Timestamp.valueOf("2024-03-05 00:00:00").getTime(), BrilezoUtilsDateTime.string2LongDate("2024-03-05"));
		assertEquals(time.getTime(), BrilezoUtilsDateTime.string2LongDate("2024-03-05 08:09:10", "yyyy-MM-dd HH:mm:ss"));
		assertEquals(BrilezoUtilsDateTime.getCurrentDate(), BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
		// Only the shape is checked, since the value is today's date.
		assertTrue(BrilezoUtilsDateTime.getCurrentDate().matches("\\d{4}-\\d{2}-\\d{2}"));
	}

	/** 无法解析时：日期为0，时间为null；空时间显示为空 */
	@Test
	void unparseableInput() {
		assertEquals(0, BrilezoUtilsDateTime.string2LongDate("2024年03月05日"));
		assertNull(BrilezoUtilsDateTime.string2TimeStamp("2024-03-05"));
		assertEquals("", BrilezoUtilsDateTime.date2String(null));
	}
}

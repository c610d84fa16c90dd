/*
 * Static helpers that check for digit-only input and build random digit strings.
 */
package info.brilezo.frame.utils;

import java.util.Random;

/**
 * 数字工具类
 */
public class BrilezoUtilsMath {

	private static final Random RANDOM = new Random();

	// 是否全为数字
	public static boolean isInteger(String text) {
		// Accepts ASCII 0-9 only, with no sign, so -5, empty text and null are all false.
		return text != null && text.matches("[0-9]+");
	}

	// 输入框内容变化时：新内容不为空且不全为数字
	public static boolean isNotInteger(String oldValue, String newValue) {
		// Empty input is not flagged, so clearing a field passes, while 12a is rejected.
		return newValue != null && !newValue.isEmpty() && !isInteger(newValue);
	}

	// 指定位数的随机数字串
	public static String randomNum(int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Leading zeros can occur, so length 4 may give 0071; a length of 0 or less gives an
			// empty string.
			builder.append(RANDOM.nextInt(10));
		}
		return builder.toString();
	}
}

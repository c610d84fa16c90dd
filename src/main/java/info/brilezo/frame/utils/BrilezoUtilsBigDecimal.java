package info.brilezo.frame.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * @Title: BrilezoUtilsBigDecimal.java
 * @Package info.brilezo.frame.utils
 * @Description:BrilezoUtilsBigDecimal工具类
 * 
 */
public class BrilezoUtilsBigDecimal
{

	// 保留两位小数
	public static final DecimalFormat DECIMAL_FORMAT_2 = new DecimalFormat("0.00");

	// 保留一位小数
	public static final DecimalFormat DECIMAL_FORMAT_1 = new DecimalFormat("0.0");

	// 保留Integer
	public static final DecimalFormat DECIMAL_FORMAT_0 = new DecimalFormat("0");

	// 大数值0
	public static final BigDecimal BIG_DECIMAL_ZERO = new BigDecimal("0");

	/**
	 * 向下取整，不保留小数
	 * 
	 * @param bigDecimal
	 * @return
	 */
	public static BigDecimal bigDecimalFloor_0(BigDecimal bigDecimal)
	{
		// ROUND_FLOOR rounds toward negative infinity, so 1.5 becomes 1 and -1.5 becomes -2.
		return bigDecimal.setScale(0, BigDecimal.ROUND_FLOOR);
	}

	/**
	 * 保留一位小数，向下取整
	 * 
	 * @param bigDecimal
	 * @return
	 */
	public static BigDecimal bigDecimalFloor_1(BigDecimal bigDecimal)
	{
		return bigDecimal.setScale(1, BigDecimal.ROUND_FLOOR);
	}

	/**
	 * 保留两位小数，向下取整
	 * 
	 * @param bigDecimal
	 * @return
	 */
	public static BigDecimal bigDecimalFloor_2(BigDecimal bigDecimal)
	{
		// For example, 2.349 becomes 2.34 and -2.341 becomes -2.35.
		return bigDecimal.setScale(2, BigDecimal.ROUND_FLOOR);
	}

	/**
	 * 转换为整数字符串
	 * 
	 * @param bigDecimal
	 * @return
	 */
	public static String bigDecimal2String_0(BigDecimal bigDecimal)
	{
		return bigDecimalFloor_0(bigDecimal).toString();
	}

	/**
	 * 转换为一位小数字符串
	 * 
	 * @param bigDecimal
	 * @return
	 */
	public static String bigDecimal2String_1(BigDecimal bigDecimal)
	{
		return bigDecimalFloor_1(bigDecimal).toString();
	}

	/**
	 * 转换为两位小数字符串
	 * 
	 * @param bigDecimal
	 * @return
	 */
	public static String bigDecimal2String_2(BigDecimal bigDecimal)
	{
		// The scale is fixed at 2, so 3 gives "3.00" and 0.005 gives "0.00".
		return bigDecimalFloor_2(bigDecimal).toString();
	}

	/**
	 * 获取BigDecimal
	 * 
	 * @param bd
	 * @return
	 */
	public static BigDecimal getBigDecimal(String bd)
	{
		// An empty string gives zero. A null argument throws NullPointerException, and blank or
		// non-numeric text throws NumberFormatException.
		if (bd.equals("")) {
			bd = "0";
		}
		return new BigDecimal(bd);
	}
}

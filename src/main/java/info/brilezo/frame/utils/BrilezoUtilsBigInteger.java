package info.brilezo.frame.utils;

import java.math.BigInteger;

/**
 * @Title: BrilezoUtilsBigInteger.java
 * @Package info.brilezo.frame.utils
 * @Description:BrilezoUtilsBigInteger工具类
 * 
 */
public class BrilezoUtilsBigInteger
{

	// 大数值0
	public static final BigInteger BIG_INTEGER_ZERO = new BigInteger("0");
	// 大数值1
	public static final BigInteger BIG_INTEGER_ONE = new BigInteger("1");

	/**
	 * 获取BigInteger
	 * 
	 * @param bi
	 * @return
	 */
	public static BigInteger getBigInteger(String bi)
	{
		// An empty string gives zero. A null argument throws NullPointerException, and other
		// non-digit text throws NumberFormatException.
		if (bi.equals("")) {
			bi = "0";
		}
		return new BigInteger(bi);
	}
}

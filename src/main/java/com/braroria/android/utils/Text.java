package com.braroria.android.utils;

/**
 * <b>字符串检测</b>
 */
public class Text
{
	/**
	 * <b>功能：判断字符串是否为数字</b>
	 * @param str 要判断的字符串
	 * @param allowDecimal 为true时允许带一个小数点，为false时只能由数字组成
	 * @return 是数字返回true
	 */
	public static boolean isNumber(String str, boolean allowDecimal)
	{
		if(str == null) return false;
		return str.matches(allowDecimal ? "\\d+(\\.\\d+)?" : "\\d+");
	}
}

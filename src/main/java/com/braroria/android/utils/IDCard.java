/*
 * Validates and splits 18-character ID numbers. check requires 17 digits, a date at positions 7 to
 * 14 that DateTime.isDateStr accepts, and a last character equal to checkCode's result; parser
 * only slices the string.
 */
package com.braroria.android.utils;

/**
 * <b>居民身份证号码的校验与解析</b>
 * <p>18位号码：6位行政区划代码、8位出生日期(yyyyMMdd)、3位顺序码(奇数为男)、1位校验码(0-9或X)</p>
 */
public class IDCard
{
	public enum CheckLevel
	{
		/** 校验长度、出生日期及校验码 */
		HIG
	}

	public static class ParseResult
	{
		public String sex = "";
		public String birthday = "";
		public String region = "";
	}

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * <b>功能：校验身份证号码</b>
	 * @return 号码合法返回true
	 */
	public static boolean check(String cardId, CheckLevel level)
	{
		if(cardId == null || cardId.length() != 18) return false;
		String body = cardId.substring(0, 17);
		if(!Text.isNumber(body, false)) return false;
		if(!DateTime.isDateStr(body.substring(6, 14))) return false;
		// toUpperCase lets a lowercase x match.
		return Character.toUpperCase(cardId.charAt(17)) == checkCode(body);
	}

	/**
	 * <b>功能：从身份证号码中取出性别、出生日期及行政区划代码</b>
	 */
	public static ParseResult parser(String cardId)
	{
		ParseResult result = new ParseResult();
		if(cardId != null && cardId.length() == 18)
		{
			result.region = cardId.substring(0, 6);
			result.birthday = cardId.substring(6, 14);
			// An odd sequence digit gives 男; ...1234 has 3.
			result.sex = (cardId.charAt(16) - '0') % 2 == 1 ? "男" : "女";
		}
		return result;
	}

	private static char checkCode(String body)
	{
		int sum = 0;
		for(int i = 0; i < 17; i++)
		{
			sum += (body.charAt(i) - '0') * WEIGHTS[i];
		}
		// The remainder picks the character: 11010519491231002 sums to 167, and 167 % 11 = 2 gives
		// X.
		return CHECK_CODES.charAt(sum % 11);
	}
}

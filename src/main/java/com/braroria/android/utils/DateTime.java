/*
 * Formats, validates, compares and shifts calendar dates held either as digit strings (yyyyMMdd,
 * optionally followed by hour, minute and second) or as android.text.format.Time objects. String
 * inputs are first checked by isDateStr, which applies range rules with isLeapyear and
 * isSmallMonth. They are then split into year, month and day, loaded into a Time with the month
 * reduced by one, and handed to the Time-based overloads. The comparison overloads return ">", "<"
 * or "=" after truncating both values to midnight, and the Time overloads overwrite the caller's
 * objects while doing so.
 */
package com.braroria.android.utils;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <b>对系统的时间进行操作</b>
 *
 */
public class DateTime 
{
	/**
	 * <b>功能：获取系统的当前日期时间</b>
	 * <p>取出形如：yyyyMMddhhmmss 或 yyyyMMdd 的当前日期时间</p>
	 * @param blUseTime 用于指定返回值是否需要包含时间：true为需要，false为不需要
	 * @return 根据参数返回相应的字符串
	 */
	public static String getNowShort(boolean blUseTime)
	{
		Time t = new Time();
    	t.setToNow();
    	// Time.month is 0-based, hence the +1, and Time.hour runs 0–23, so the time part is
    	// 24-hour; %02d pads each field, so month index 2 prints "03" and hour 9 prints "09".
    	return blUseTime ? String.format("%d%02d%02d%02d%02d%02d", t.year,t.month+1,t.monthDay,t.hour,t.minute,t.second) : String.format("%d%02d%02d", t.year,t.month+1,t.monthDay);
	}
	
	/**
	 * <b>功能：获取系统的当前日期时间</b>
	 * <p>取出形如：yyyyMMddhhmm 的当前日期时间，已包含时间</p>
	 * @return 返回包含时间的字符串，形如：yyyyMMddhhmm
	 */
	public static String getNowShort()
	{
		Time t = new Time();
    	t.setToNow();
    	return String.format("%d%02d%02d%02d%02d", t.year,t.month+1,t.monthDay,t.hour,t.minute);
	}
	
	/**
	 * <b>功能：取出系统的当前日期时间</b>
	 * <p>取出形如：yyyy-MM-dd hh:mm:ss 或 yyyy-MM-dd 的当前日期时间</p>
	 * @param blUseTime 该参数为true时，输出当前的形如：yyyy-MM-dd hh:mm:ss 的字符串，该参数为false时，输出当前的形如：yyyy-MM-dd 的字符串
	 * @return 返回形如：yyyy-MM-dd hh:mm:ss 或 yyyy-MM-dd 的字符串
	 */
	public static String getNowLong(boolean blUseTime)
	{
		Time t = new Time();
    	t.setToNow();
    	return blUseTime ? String.format("%d-%02d-%02d %02d:%02d:%02d", t.year,t.month+1,t.monthDay,t.hour,t.minute,t.second) : String.format("%d-%02d-%02d", t.year,t.month+1,t.monthDay);
	}
	
	/**
	 * <b>功能：取出系统的当前日期时间</b>
	 * <p>取出形如：yyyy-MM-dd hh:mm 的当前日期时间</p>
	 * @return 形如：yyyy-MM-dd hh:mm 的字符串
	 */
	public static String getNowLong()
	{
		Time t = new Time();
    	t.setToNow();
    	return String.format("%d-%02d-%02d %02d:%02d", t.year,t.month+1,t.monthDay,t.hour,t.minute);
	}
	
	/**
	 * <b>功能：将一个yyyyMMdd格式或yyyyMMddhhmmss格式的字符串转换为yyyy-MM-dd或yyyy-MM-dd hh:mm:ss格式</b>
	 * <p>根据输入的是yyyyMMdd还是yyyyMMddhhmmss来判断是要加"-"和":"，没有对数据合法性进行验证</p>
	 * @param strDate 传入的yyyyMMdd或yyyyMMddhhmmss格式的字符串
	 * @return 根据相对应返回yyyy-MM-dd或yyyy-MM-dd hh:mm:ss格式的字符串
	 */
	public static String toLong(String strDate)
	{	
		// Each insert shifts later characters right, so positions 7, 10, 13 and 16 count the
		// dashes and spaces already added: "12345678901234" becomes "1234-56-78 90:12:34", 12
		// digits give "1234-56-78 90:12", and fewer than 8 characters come back unchanged. A null
		// argument throws NullPointerException.
		int len = strDate.length();
		StringBuffer result = new StringBuffer(strDate);
		
		if(len >= 8)//日期
		{
			result.insert(4, '-');
			result.insert(7, '-');
		}
		
		if(len >= 12)//时间
		{
			result.insert(10, ' ');
			result.insert(13, ':');
		}
		
		if(len >= 14)//秒
		{
			result.insert(16, ':');
		}
		
		return result.toString();
	}
	
	/**
	 * <b>功能：将一个yyyy-MM-dd或yyyy-MM-dd hh:mm或yyyy-MM-dd hh:mm:ss格式的字符串转换为yyyyMMdd或yyyyMMddhhmm或yyyyMMddhhmmss格式</b>
	 * <p>转换的方式即将字串中的"-"、":"以及空格去除，没有对数据合法性进行验证</p>
	 * @param strDate 传入的yyyy-MM-dd或yyyy-MM-dd hh:mm或yyyy-MM-dd hh:mm:ss格式的字符串
	 * @return 根据相对应返回yyyyMMdd或yyyyMMddhhmm或yyyyMMddhhmmss格式的字符串
	 */
	public static String toShort(String strDate)
	{
		// Removes every '-', ':' and space anywhere in the string, so toShort(toLong(s)) returns s
		// for an all-digit s.
		return strDate.replace("-", "").replace(":", "").replace(" ", "");
	}
	
	/**
	 * <b>功能：将传入的时间值与系统的当前时间进行比较</b>
	 * <p>根据time时间对象的相关属性，将它与系统当前的时间比较，返回"&gt;"、"&lt;"、"="三种情况之一</p>
	 * @param time 要比较的时间对象
	 * @return 比较结果，其值有"&gt;"、"&lt;"和"="三种情况
	 */
	public static String compareToNow(Time time)
	{
		Time now = new Time();
		now.setToNow();
		// Time.set takes second, minute, hour, monthDay, month and year, so passing zeros moves
		// both values to midnight and the result depends only on the calendar day; the caller's
		// time object is changed in place.
		now.set(0, 0, 0, now.monthDay, now.month, now.year);
		
		//清空hour、minute、second
		time.set(0, 0, 0, time.monthDay, time.month, time.year);
		
		// Time.compare returns a negative, zero or positive value like a comparator, and only its
		// sign is used.
		int ret = Time.compare(time, now);
		
		if(ret > 0)
		{
			return ">";
		}
		else if(ret < 0)
		{
			return "<";
		}
		else
		{
			return "=";
		}
	}
	
	/**
	 * <b>功能：将一个yyyyMMdd格式的字符串与系统的当前时间进行比较</b>
	 * <p>根据数据大小，返回唯一的三种情况之一，如果输入的字符串并不是yyyyMMdd的合法形式，则返回空字符串</p>
	 * @param strDate yyyyMMdd格式的字符串
	 * @return 根据数据大小，返回唯一的三种情况之一：&gt;、&lt;、=，如果输入的字符串并不是yyyyMMdd的合法形式，则返回空字符串
	 */
	public static String compareToNow(String strDate)
	{
		String result = "";
		
		// Only the first eight characters are read below, so any time part that isDateStr accepted
		// is ignored.
		if(!isDateStr(strDate)) return result;
		
		Time time1 = new Time();
		int nYear1 = Integer.parseInt(strDate.substring(0,4));
        int nMonth1 = Integer.parseInt(strDate.substring(4,6)) - 1;
        int nDay1 = Integer.parseInt(strDate.substring(6,8));
        //Time的月份从0开始，所以月份值减一
        time1.set(0, 0, 0, nDay1, nMonth1, nYear1);
        
        result = compareToNow(time1);
		
		return result;
	}
	
	/**
	 * <b>功能：将两个时间值进行比较</b>
	 * <p>将两个时间值的年、月、日取出来进行比较，并忽略了时、分、秒，返回"&gt;"、"&lt;"、"="三种情况之一</p>
	 * @param time1 比较的时间对象1
	 * @param time2 比较的时间对象2
	 * @return 比较结果，其值有"&gt;"、"&lt;"和"="三种情况
	 */
	public static String compare(Time time1, Time time2)
	{
		// Both arguments are modified in place to midnight of their own day.
		time1.set(0, 0, 0, time1.monthDay, time1.month, time1.year);
		time2.set(0, 0, 0, time2.monthDay, time2.month, time2.year);
		
		int ret = Time.compare(time1, time2);
		
		if(ret > 0)
		{
			return ">";
		}
		else if(ret < 0)
		{
			return "<";
		}
		else
		{
			return "=";
		}
	}
	
	/**
	 * <b>功能：将两个yyyyMMdd格式的字符串进行比较</b>
	 * <p>分别取出两个输入的字符串的年、月、日进行比较，并返回唯一的三种情况之一，如果输入的字符串并不是yyyyMMdd的合法形式，则返回空字符串</p>
	 * @param strDate1 yyyyMMdd格式的字符串1
	 * @param strDate2 yyyyMMdd格式的字符串2
	 * @return 根据数据大小，返回唯一的三种情况之一：&gt;、&lt;、=，如果输入的字符串并不是yyyyMMdd的合法形式，则返回空字符串
	 */
	public static String compare(String strDate1, String strDate2)
	{
		String result = "";
		
		if(!isDateStr(strDate1) || !isDateStr(strDate2)) return result;
		
		Time time1 = new Time();
		int nYear1 = Integer.parseInt(strDate1.substring(0,4));
        int nMonth1 = Integer.parseInt(strDate1.substring(4,6)) - 1;
        int nDay1 = Integer.parseInt(strDate1.substring(6,8));
        //Time的月份从0开始，所以月份值减一
        time1.set(0, 0, 0, nDay1, nMonth1, nYear1);

        Time time2 = new Time();
		int nYear2 = Integer.parseInt(strDate2.substring(0,4));
        int nMonth2 = Integer.parseInt(strDate2.substring(4,6)) - 1;
        int nDay2 = Integer.parseInt(strDate2.substring(6,8));
        //Time的月份从0开始，所以月份值减一
        time2.set(0, 0, 0, nDay2, nMonth2, nYear2);
        
        result = compare(time1, time2);
		
		return result;
	}
	
	/**
	 * <b>功能：日期加天数的计算</b>
	 * <p>将给定的日历对象直接加上指定的天数</p>
	 * @param calendar 需要加天数的日历对象
	 * @param addDays 需要加的天数
	 */
	public static void addDays(Calendar  calendar, int addDays)
	{
		// Calendar.add carries over month and year boundaries and accepts negative counts; the
		// calendar passed in is the one changed.
		calendar.add(Calendar.DAY_OF_MONTH, addDays);
	}
	
	/**
	 * <b>功能：将一个yyyyMMdd格式的字符串加上一定天数，并返回形如yyyyMMdd格式的结果</b>
	 * <p>入参的第一个参数必需为yyyyMMdd格式，否则返回空字符串；Calendar可精确到毫秒，所以程序把时、分、秒都清零，否则会计算出偏差的结果</p>
	 * @param strDate yyyyMMdd格式的字符串1
	 * @param addDays 需要加的天数
	 * @return 计算加上天数后的绝对结果，形如：yyyyMMdd
	 */
	public static String addDays(String strDate, int addDays)
	{
		String result = "";
		
		if(!isDateStr(strDate)) return result;
		
	    Calendar calendar = Calendar.getInstance();
	    //当前时、分、秒、毫秒清零
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    
	    int nYear = Integer.parseInt(strDate.substring(0,4));
        int nMonth = Integer.parseInt(strDate.substring(4,6)) - 1;
        int nDay = Integer.parseInt(strDate.substring(6,8));
        calendar.set(Calendar.YEAR, nYear);
        calendar.set(Calendar.MONTH, nMonth);
        calendar.set(Calendar.DAY_OF_MONTH, nDay);
        
        // Example: the 28th of February in a non-leap year plus 1 formats as the 1st of March, and
        // -1 applied to the 1st of a month gives the last day of the previous month.
        addDays(calendar, addDays);
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        result = dateFormat.format(calendar.getTime());
		
		return result;
	}
	
	/**
	 * <b>功能：两个时间的间隔天数</b>
	 * <p>根据传入的两个时间，由于Time对象只能精确到毫秒，而程序把时分秒赋了0，所以中间可能会存在一些细微的间隔，因为是向下取整，所以结果是从0开始</p>
	 * @param startTime 起始时间
	 * @param endTime 结束时间
	 * @return 在自动进行排序后，计算两个时间的间隔天数，期间如果还有细微的间隔时间则结果会根据向下取（整）值从0开始
	 */
	public static long getIntervalDays(Time startTime, Time endTime)
	{   
		// Swapping makes the difference non-negative, so the result does not depend on argument
		// order.
		if(startTime.after(endTime))
		{
			Time timeTemp = endTime;
			endTime = startTime;
			startTime = timeTemp;
	    }
		
	    long startMillis = startTime.toMillis(true);
	    long endMillis = endTime.toMillis(true);

	    long diff = endMillis - startMillis;

	    // Integer division by 86,400,000 ms truncates: inputs two days apart give 172,800,000 /
	    // 86,400,000 = 2, while a span one hour short of a day gives 0.
	    long days = diff / (1000 * 60 * 60 * 24);

	    return days;
	}
	
	/**
	 * <b>功能：将两个yyyyMMdd的字符串进行间隔天数的计算</b>
	 * <p>时间自动排序，返回天数的绝对值，由于Time对象只能精确到毫秒，而程序把时分秒赋了0，所以中间可能会存在一些细微的间隔，因为是向下取整，所以结果是从0开始</p>
	 * @param startDate 起始时间的字符串
	 * @param endDate 结束时间的字符串
	 * @return 返回两个时间天数的间隔数，如果格式不匹配则返回一个为-1的值
	 */
	public static long getIntervalDays(String startDate, String endDate)
	{
		// -1 marks an invalid string; valid inputs always give 0 or more because of the swap in
		// the Time overload.
		long result = -1;
		
		if(!isDateStr(startDate) || !isDateStr(endDate)) return result;
		
		Time startTime = new Time();
		int nYear1 = Integer.parseInt(startDate.substring(0,4));
        int nMonth1 = Integer.parseInt(startDate.substring(4,6)) - 1;
        int nDay1 = Integer.parseInt(startDate.substring(6,8));
        //Time的月份从0开始，所以月份值减一
        startTime.set(0, 0, 0, nDay1, nMonth1, nYear1);

        Time endTime = new Time();
        int nYear2 = Integer.parseInt(endDate.substring(0,4));
        int nMonth2 = Integer.parseInt(endDate.substring(4,6)) - 1;
        int nDay2 = Integer.parseInt(endDate.substring(6,8));
        //Time的月份从0开始，所以月份值减一
        endTime.set(0, 0, 0, nDay2, nMonth2, nYear2);
        
        result = getIntervalDays(startTime, endTime);
		
		return result;
	}
	
	/**
	 * <b>功能：获取当前是星期几</b>
	 * <p>获取当前是星期几,返回形如 "星期一" 的字符串</p>
	 * @return 当前是星期几的字符串，形如 "星期一"
	 */
	public static String getWeek()
	{
		Time time = new Time();
		//将time赋值成此时的时间
		time.setToNow();
		
		String weekStr = "";
		
		// Time.weekDay runs from 0 for Sunday to 6 for Saturday; any other value leaves the empty
		// string.
		switch (time.weekDay)
		{
		    case Time.SUNDAY:
		    	weekStr = "星期日";
		    	break;
		    case Time.MONDAY:
		    	weekStr = "星期一";
		    	break;
		    case Time.TUESDAY:
		    	weekStr = "星期二";
		    	break;
		    case Time.WEDNESDAY:
		    	weekStr = "星期三";
		    	break;
		    case Time.THURSDAY:
		    	weekStr = "星期四";
		    	break;
		    case Time.FRIDAY:
		    	weekStr = "星期五";
		    	break;
		    case Time.SATURDAY:	
		    	weekStr = "星期六";
		    	break;
		    default:
		    	break;
		}
		
		return weekStr;
	}
	
	/**
	 * <b>功能：判断日期输入的形式是否满足yyyyMMdd的格式</b>
	 * <p>对输入的字符串进行年份、月份、日期合理性判断，如有时、分、秒则一并判断其范围，该函数可适合多种格式验证</p>
	 * @param strDate 传入的形如yyyyMMdd的字符串
	 * @return 如满足yyyyMMdd的格式则返回true,否则为false
	 */
	public static boolean isDateStr(String strDate)
	{
		boolean result = false;
		
		// Null, empty and blank strings fail before any parsing.
		if(strDate == null || strDate.trim().equals("")) return result;
		
		// Only strings accepted by Text.isNumber(strDate, false) reach the Integer.parseInt calls
		// below.
		if(!Text.isNumber(strDate, false)) return result;
		
		int nLen = strDate.length();
				
		// Strings shorter than 8 characters fall through and return false, and characters after
		// the 14th are never examined.
		if(nLen >= 8)
		{
			//获得年、月、日
			int nYear = Integer.parseInt(strDate.substring(0,4));
	        int nMonth = Integer.parseInt(strDate.substring(4,6));
	        int nDay = Integer.parseInt(strDate.substring(6,8));
	        
	        //获得时、分、秒，并初始化
	        int nHour = 0;
	        int nMinute = 0;
	        int nSecond = 0;
	        
	        // Hour, minute and second are read only when the string is long enough, so a 9- or
	        // 11-character string has its odd trailing digit ignored.
	        if(nLen >= 10) nHour = Integer.parseInt(strDate.substring(8,10));
	        if(nLen >= 12) nMinute = Integer.parseInt(strDate.substring(10,12));
	        if(nLen >= 14) nSecond = Integer.parseInt(strDate.substring(12,14));
	        
	        //判断是否满足yyyyMMdd所表示的日期的合理性
	        if(nYear < 1900 || nYear > 3000) return result;
	        
	        if(nMonth <= 0 || nMonth > 12) return result;
	        
	        if(nDay <= 0 || nDay > 31) return result;
	        
	        // Months 4, 6, 9 and 11 stop at 30; the 1–31 check above already covers every other
	        // month.
	        if(isSmallMonth(nMonth) && nDay == 31) return result;
	        
	        if(nMonth == 2)
	        {
	        	boolean blLeapyear = isLeapyear(nYear);
	        	
	        	if(blLeapyear)
	        	{
	        		if(nDay > 29) return result;
	        	}
	        	else
	        	{
		        	// Using >= 29 rejects the 29th itself when the year is not a leap year, e.g.
		        	// in 1900.
		        	if(nDay >= 29) return result;
	        	}
	        }
	        
	        if(nHour < 0 || nHour > 23) return result;
	        
	        if(nMinute < 0 || nMinute > 59) return result;
	        
	        if(nSecond < 0 || nSecond > 59) return result;
	        
	        result = true;
		}
		
		return result;
	}
	
	/**
	 * <b>功能：判断是否为闰年</b>
	 * <p>判断是否为闰年</p>
	 * @param nYear 所需要判断的年份
	 * @return 是为闰年则返回true,否则返回false
	 */
	public static boolean isLeapyear(int nYear)
	{
		// Gregorian rule: 1996 and 2000 are leap years, while 1900 is not, because it is divisible
		// by 100 but not by 400.
		return ((nYear % 4 == 0 && nYear % 100 != 0) || nYear % 400 == 0);
	}
	
	/**
	 * <b>功能：判断是否为小月</b>
	 * <p>判断是否为小月</p>
	 * @param nMonth 所需要判断的月份
	 * @return 是为小月则返回true,否则返回false
	 */
	public static boolean isSmallMonth(int nMonth)
	{
		// Months here are 1-based, unlike Time.month, so 4, 6, 9 and 11 are April, June, September
		// and November.
		return (nMonth == 4 || nMonth == 6 ||nMonth == 9 ||nMonth == 11);
	}
}

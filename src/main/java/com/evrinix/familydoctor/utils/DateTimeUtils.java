/*
 * Formats epoch-millisecond timestamps as text, computes a display age from a yyyy-MM-dd birth
 * date, and turns a start and end pair into a minutes:seconds duration. Each formatter builds a
 * new SimpleDateFormat in the default time zone and returns an empty string for empty text or a
 * zero time.
 */
package com.evrinix.familydoctor.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {
	
	public static String formatDate(String time) {
		
		String date = "";
		if (!TextUtils.isEmpty(time)) {
			// Only null or empty text is screened; non-numeric text throws NumberFormatException.
			long times = Long.parseLong(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = sdf.format(new Date(times));
		}
		return date;
	}
	public static String formatDate(String time,String format) {
		
		String date = "";
		if (!TextUtils.isEmpty(time)) {
			long times = Long.parseLong(time);
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.format(new Date(times));
		}
		return date;
	}
	public static String formatDate(long time,String format) {
		
		String date = "";
		if (0L!=time) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.format(new Date(time));
		}
		return date;
	}
	public static String formatDatewithoutss(String time) {
		
		String date = "";
		if (!TextUtils.isEmpty(time)) {
			long times = Long.parseLong(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			date = sdf.format(new Date(times));
		}
		return date;
	}
	
	/**
	 * Whole calendar years from birth to now: one less while this year's birthday is still ahead.
	 */
	public static long yearsBetween(Date birth, Date now) {
		Calendar birthCal = Calendar.getInstance();
		birthCal.setTime(birth);
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(now);
		long year = nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
		// For example, birth 2000-06-15 and now 2024-03-01 give 24, but the birth date moved on 24
		// years is 2024-06-15, after now, so the result is 23.
		birthCal.add(Calendar.YEAR, (int) year);
		if (birthCal.after(nowCal)) {
			year--;
		}
		return year;
	}

	/**
	 * 计算年龄
	 */
	public static String ageCompute(String birth) {
		String age = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date birthDate = null;
		try {
			birthDate = sdf.parse(birth);
		} catch (ParseException e) {
			e.printStackTrace();
			return age;
		}
		
		Date currentDate = new Date(); // 当前日期
		long time = currentDate.getTime() - birthDate.getTime(); // 相差的毫秒数
		// The age is counted in whole calendar years. For example, 400 days gives 1.
		long year = yearsBetween(birthDate, currentDate); // 对时间处理
		// Under one full year the age is shown in months: milliseconds divided by one twelfth of a
		// 365-day year, about 30.4 days, rounded down, with 0 raised to 1. For example, 45 days
		// gives 1 and 65 days gives 2.
		if (year > 0) {
			age = " " + year + "岁 )";
		}else {
			year = time / ((1000l * 60l * 60l * 24l * 365l) / 12l); // 对时间处理
			year = year == 0 ? 1 : year;
			age = " " + year + "月 )";
		}
		return age;
	}

	/**
	 * 时间估算
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @return 时长
	 */
	public static String evaluateTime(Long startTime, Long endTime) {
		String timecount = "";
		Long tempSeconds;
		Long tempHour;
		String stringHour;
		String stringSeconds;
		// A null start or end fails when unboxed; that exception is caught here and an empty
		// string is returned.
		try {
			Date fd = new Date(startTime);// 开始日期
			Date md = new Date(endTime);// 结束日期
			long diff = md.getTime() - fd.getTime();// 时间相差的毫秒数

			long l = diff / (24 * 60 * 60 * 1000);// 相差天数
			long hour = (diff % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
			long min = ((diff % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000))
					/ (60 * 1000);
			long seconds = ((diff % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000))
					% (60 * 1000) / 1000;
			// Minutes include the hours: 1 h 5 min 7 s gives 65, so the text is 65:07. Whole days
			// are dropped, so 1 day 0 h 2 min 3 s gives 02:03.
			tempHour = hour * 60 + min;
			tempSeconds = seconds;
			stringHour = addZero(tempHour);
			stringSeconds = addZero(tempSeconds);
			timecount = stringHour + ":" + stringSeconds;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timecount;
	}
	/**
	 * Pads 1 to 9 to two digits and turns 0 into 00; values of 10 or more, and negatives such as
	 * −5 when end is before start, are used as they are.
	 */
	private static String addZero(Long num) {

		String timecount = "00";
		if (num != 0) {

			if (num > 0 && num < 10) {
				timecount = "0" + num;
			} else {
				timecount = num + "";
			}

		}
		return timecount;
	}
}

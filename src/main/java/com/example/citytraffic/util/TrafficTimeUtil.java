/*
 * Formats epoch times and clock strings into date and time text for display, and compares a clock
 * time with the current time. Every method is static and builds a new SimpleDateFormat on each
 * call, so results follow the device's default time zone and locale. Epoch inputs are
 * milliseconds, except in getLastTime, which takes seconds.
 */
package com.example.citytraffic.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class  TrafficTimeUtil {


	public static String getYMDTime(long nowtime){

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date date = new Date();
		date.setTime(nowtime);
		return simpleDateFormat.format(date);
	}
	@SuppressLint("SimpleDateFormat")
	public static String getFormatTime(String nowtime){

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM-dd HH:mm");
		// The string must hold a decimal count of epoch milliseconds; anything else makes
		// Long.valueOf throw NumberFormatException, which this method does not catch.
		Date date = new Date(Long.valueOf(nowtime).longValue());
		return simpleDateFormat.format(date);
	}
	@SuppressLint("SimpleDateFormat")
	public static String getFormatTime(long nowtime){

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date date = new Date();
		date.setTime(nowtime);
		return simpleDateFormat.format(date);
	}
	@SuppressLint("SimpleDateFormat")
	public static String getNowTime(long nowtime){

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		date.setTime(nowtime);
		return simpleDateFormat.format(date);
	}
	@SuppressLint("SimpleDateFormat")
	public static String getNowTime() {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return simpleDateFormat.format(date);
	}
	@SuppressLint("SimpleDateFormat")
	public static String getNowTimeHHmm(long nowtime){

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"HH:mm");
		Date date = new Date();
		date.setTime(nowtime);
		return simpleDateFormat.format(date);
	}

	public static String getDateTime(String nowtime) {
		// Turns Chinese year, month and day text into dash-separated form by plain character
		// replacement, so digits stay as written and a single-digit month stays one digit.
		return nowtime.replace("年", "-").replace("月", "-").replace("日", "");
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTransDayString(String time) {
		String day = "";
		SimpleDateFormat viewsdf = null;
		try {
			// Input uses slashes and allows unpadded hour, minute and second fields; text that
			// fails to parse is printed and the method returns the empty string.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd H:m:s");
			Date date = sdf.parse(time);// 3:44:5
			viewsdf = new SimpleDateFormat("yyyy年MM月dd日");

			Calendar c = new GregorianCalendar();
			c.setTime(date);
			date = c.getTime();
			day = viewsdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}

	// 计算多久之前的时间
	public static String getLastTime(long time) {
		// The argument is treated as seconds. Each threshold is strict: 60 seconds gives 60秒前,
		// 3700 seconds gives 61 minutes and so 1小时前, and exactly 24 hours stays 24小时前. A time in
		// the future yields a negative second count.
		long currentTime = System.currentTimeMillis() / 1000;
		long last_second = currentTime - time;
		int last_minute,last_hour,last_day;
		StringBuilder last_time = new StringBuilder();
		if (last_second > 60) { // 大于一分钟
			last_minute = (int) (last_second / 60);
			if (last_minute > 60) { //大于一小时
				last_hour = last_minute / 60;
				if (last_hour > 24) {
					last_day = last_hour / 24;
					last_time.append(String.valueOf(last_day) + "天前");
				} else {
					last_time.append(String.valueOf(last_hour) + "小时前");
				}
			} else {
				last_time.append(String.valueOf(last_minute) + "分钟前");
			}
		} else {
			last_time = last_time.append(String.valueOf(last_second) + "秒前");
		}
		return last_time.toString();
	}

	// type==1 yyyy-MM-dd 0 MM月dd日
	@SuppressLint("SimpleDateFormat")
	public static String getday(int i,int Type) {

		SimpleDateFormat formatter = null;
		Date date = new Date();
		Calendar c = new GregorianCalendar();

		
		switch (Type) {
		case 0:
			formatter = new SimpleDateFormat("MM月dd日");
			break;
		case 1:
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			break;
		default:
			break;
		}
		c.setTime(date);
		// Calendar.add rolls over month and year ends, so i=1 on a month's last day formats the
		// first day of the next month, and i=-1 formats yesterday.
		c.add(Calendar.DATE, i);
		date = c.getTime();
		String dateString = formatter.format(date);
		c.add(Calendar.DATE, -i);

		return dateString;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getToday(){
		Date date = new Date();
		Calendar c = new GregorianCalendar();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日");
		c.setTime(date);
		date = c.getTime();
		return formatter.format(date);
	}
	@SuppressLint("SimpleDateFormat")
	public static boolean toComparetime( String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
		 String mSystemTime = sdf.format(Calendar.getInstance().getTime());
		// time is expected as HH:mm. Removing the colon turns 08:30 into 830, which is compared
		// with the current HHmm, such as 915 at 09:15, giving false. True means the time is
		// strictly later today.
		int d1Number = Integer.parseInt(time.replace(":", ""));//小时+分钟的int数字表示 
		int d2Number = Integer.parseInt(mSystemTime);
		return d1Number>d2Number?true:false;
	}
}

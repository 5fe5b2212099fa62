/*
 * Date and time helpers built on SimpleDateFormat and Calendar in the device's default time zone.
 * They convert between date strings, millisecond timestamps and second timestamps, read single
 * fields of the current time, and compare dates. getOlde and calculateDatePoor compute ages from a
 * "yyyy-MM-dd" birthday, and getOlde calls getTwoDay for the day gap between month-days. gettimes
 * converts a range to seconds with getTimelong, then back with convertTotime, to split it into
 * three equal parts. Each method builds its own formatter, so the methods share no state.
 */
package com.lannoria.rendara.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimeUtils {

	/**
	 * Expects a four-digit year, one separator character, then a month ending at 月 and a day
	 * ending at 日; for example "2024年3月5日" gives "2024-03-05", with month and day padded to two
	 * digits.
	 */
	public static String formatTime(String time) {
		StringBuffer sb = new StringBuffer();
		String y = time.substring(0, 4);
		int ms = time.indexOf("月");
		int ds = time.indexOf("日");
		int m = Integer.valueOf(time.substring(5, ms));
		int d = Integer.valueOf(time.substring(ms + 1, ds));
		String mStr, dStr;
		if (m > 9) {
			mStr = "" + m;
		} else {
			mStr = "0" + m;
		}
		if (d > 9) {
			dStr = "" + d;
		} else {
			dStr = "0" + d;
		}
		sb.append(y).append("-").append(mStr).append("-").append(dStr);
		return sb.toString();
	}
	@SuppressLint("SimpleDateFormat") 
	public static int getNowTime(int date){
		SimpleDateFormat sp=null;
		// Selects the field by code: 1 for year, 2 for month, 3 for day, 4 for hour (24-hour
		// clock), 5 for minute; the formatted text is parsed back to an int, so "05" becomes 5.
		switch (date) {
		case 1://年

			sp=new SimpleDateFormat("yyyy");
			break;
		case 2://月
			sp=new SimpleDateFormat("MM");	
			
			break;
		case 3://日	
			sp=new SimpleDateFormat("dd");
			break;
		case 4://小时
			sp=new SimpleDateFormat("HH");
			break;
		case 5://分钟
			sp=new SimpleDateFormat("mm");	
			
			break;

		default:
			break;
		}
		Date d=new Date(System.currentTimeMillis());//获得日期
		String str=sp.format(d);
		return Integer.parseInt(str);

	}

	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public static String getFullTime() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * Compares only the month and day-of-month of the two millisecond instants, so the same date
	 * in different years also returns true.
	 */
	public static boolean checkDay(long time1, long time2) {
		Calendar calendar = Calendar.getInstance();
		Calendar calendar1 = Calendar.getInstance();
		calendar.setTimeInMillis(time1);
		calendar1.setTimeInMillis(time2);
		return calendar.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH)
				&& calendar.get(Calendar.DAY_OF_MONTH) == calendar1
				.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Parses a "yyyy-MM-dd" date and returns its millisecond timestamp as text with the last three
	 * digits cut off, giving whole seconds at local midnight; returns null when parsing fails.
	 */
	public static String getlongTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			re_time = sdf.format(d);
			String str = String.valueOf(l);
			// Dropping three characters is the same as dividing by 1000 for any timestamp of four
			// or more digits.
			re_time = str.substring(0, str.length() - 3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	/**
	 * 时间转时间戳
	 * 
	 * @param time
	 * @return
	 */
	public static long string2Milliseconds(String time) {
		// Returns -1 instead of throwing when the text does not match "yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		long time1;
		try {
			d = formatter.parse(time);
			time1 = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			time1 = -1;
		}
		return time1;
	}

	public static int checkMorning(long timeMillis) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(timeMillis);
		// Returns Calendar.AM (0) before noon and Calendar.PM (1) from noon on.
		return mCalendar.get(Calendar.AM_PM);
	}

	@SuppressLint("SimpleDateFormat")
	public static Map<String, Integer> getOlde(String birthday) {

		// Returns a map with "year", "month" and "day" for the age, "month2" and "day2" for the
		// gap to the birthday's month-day, and "days" from getTwoDay; any exception is logged and
		// gives null.
		try {

			Map<String, Integer> map = new HashMap<String, Integer>();
			// 格式化日期
			// 创建格式化日期类
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			String clidate = birthday;// 需要格式化的日期
			Calendar cToday = Calendar.getInstance();
			// 获得今天的日期
			String tb = (cToday.get(Calendar.MONTH) + 1) + "-"
					+ cToday.get(Calendar.DATE);
			// 获得今天日期的模版
			Calendar cBirth = Calendar.getInstance();
			// 获得生日的单位
			cBirth.setTime(myFormatter.parse(clidate));// 将临时输入的日期添加到新的规则
			// tb and sb are built before any cToday.add call, so both strings hold the real today
			// and birthday month-days.
			String sb = (cBirth.get(Calendar.MONTH) + 1) + "-"
					+ cBirth.get(Calendar.DATE);

			// Age example: today 2024-03-05, birthday 2000-05-10; day is 5-10=-5, month is 2-4=-2
			// (Calendar months start at 0), year is 24.
			int day = cToday.get(Calendar.DATE) - cBirth.get(Calendar.DATE);
			// 获得天
			int month = cToday.get(Calendar.MONTH) - cBirth.get(Calendar.MONTH);
			// 获得月
			int year = cToday.get(Calendar.YEAR) - cBirth.get(Calendar.YEAR);
			// 获得年
			if (cBirth.get(Calendar.MONTH) > cToday.get(Calendar.MONTH)) {
				// With birthday 2000-05-10 and today 2024-03-05 this gives day2=5 and month2=2.
				int day2 = cBirth.get(Calendar.DATE) - cToday.get(Calendar.DATE);
				Log.i("info1", day2 + "");
				int month2 = cBirth.get(Calendar.MONTH)
						- cToday.get(Calendar.MONTH);
				Log.i("info1", month2 + "");
				if (day2 < 0) {
					month2--;
					Log.i("info1", month2 + "------");
					cToday.add(Calendar.MONTH, -1);
					// Borrowing a month adds the length of the previous month to the negative day
					// count, which is why cToday is first stepped back one month.
					day2 += cToday.getActualMaximum(Calendar.DAY_OF_MONTH);
					Log.i("info1", day2 + "over");
				}
				map.put("day2", day2);
				map.put("month2", month2);
			} else if (cBirth.get(Calendar.MONTH) == cToday.get(Calendar.MONTH)) {
				int day2 = cBirth.get(Calendar.DATE) - cToday.get(Calendar.DATE);
				System.out.println("====1======:" + day2);
				int month2 = cBirth.get(Calendar.MONTH)
						- cToday.get(Calendar.MONTH);
				System.out.println("====2======:" + month2);
				if (day2 < 0) {
					month2--;
					System.out.println("====3======:" + month2);
					cToday.add(Calendar.MONTH, -1);
					day2 += cToday.getActualMaximum(Calendar.DAY_OF_MONTH);
					System.out.println("====4======:" + day2);
				}
				if (month2 < 0) {
					// Wraps a negative month difference into 0..11 instead of counting a negative
					// number of months.
					month2 = (month2 + 12) % 12;
				}
				map.put("day2", day2);
				map.put("month2", month2);
			} else if (cBirth.get(Calendar.MONTH) < cToday.get(Calendar.MONTH)) {
				int day2 = cBirth.get(Calendar.DATE) - cToday.get(Calendar.DATE);
				int month2 = cBirth.get(Calendar.MONTH)
						- cToday.get(Calendar.MONTH);

				if (day2 < 0) {
					month2--;
					cToday.add(Calendar.MONTH, -1);
					day2 += cToday.getActualMaximum(Calendar.DAY_OF_MONTH);
				}
				if (month2 < 0) {
					month2 = (month2 + 12) % 12;
				}
				map.put("day2", day2);
				map.put("month2", month2);
			}
			if (day < 0) {
				month--;
				// 得到上一个月，用来得到上个月的天数。
				cToday.add(Calendar.MONTH, -1);
				// 得到上一个月,因为只有丢了一个月
				// 才知道生日到今天天数是多少。
				day = day + cToday.getActualMaximum(Calendar.DAY_OF_MONTH);
			}

			if (month < 0) {
				// A negative month means this year's birthday has not come yet, so one year is
				// taken off: -3 becomes 9 and year becomes 23, giving 23 years, 9 months, 24 days.
				month = (month + 12) % 12;
				year--;
			}

			map.put("year", year);
			map.put("month", month);
			map.put("day", day);
			map.put("days", Integer.parseInt(getTwoDay(tb, sb)));
			// 如此便是日期的最后结果！
			return map;
		} catch (Exception e) {
			Log.e("", "+++++++++++++++++++++++++++++++" + e.getMessage());
			return null;
		}
	}

	/**
	 * @param time
	 * @param format
	 *            规定时间格式
	 * @return
	 */
	public static String convertionTime(long time, String format) {
		// format is a SimpleDateFormat pattern, and time is in milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String dateString = formatter.format(time);
		return dateString;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTwoDay(String sj1, String sj2) {
		String s = "";
		// Both "MM-dd" strings parse into the same default year, so the result is the signed
		// whole-day gap from the sj2 month-day to the sj1 month-day; parse failure returns "".
		SimpleDateFormat myFormatter = new SimpleDateFormat("MM-dd");
		try {
			java.util.Date date = myFormatter.parse(sj1);
			java.util.Date mydate = myFormatter.parse(sj2);
			long day = (date.getTime() - mydate.getTime())
					/ (24 * 60 * 60 * 1000);
			s = "" + day;
		} catch (Exception e) {
			return s;
		}
		return s;
	}

	/**
	 * 根据生日计算周岁
	 * 
	 * @param birthday
	 *            生日 (yyyy-MM-dd)
	 * @return 年龄，为空、晚于今天或解析失败时为 "0"
	 */
	public static final String calculateDatePoor(String birthday) {
		String s;
		try {
			if (TextUtils.isEmpty(birthday)) {
				s = "0";
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date birthdayDate = sdf.parse(birthday);
				String currTimeStr = sdf.format(new Date());
				Date currDate = sdf.parse(currTimeStr);
				// currDate is today's date formatted and parsed again, so it sits at local
				// midnight like birthdayDate and the time of day does not shift the day count.
				if (birthdayDate.getTime() > currDate.getTime()) {
					s = "0";
				} else {
					// Counts days inclusively; for example a birthday 365 days ago gives 366, then
					// 366/365 is formatted as "1.00" and truncated to "1".
					long age = (currDate.getTime() - birthdayDate.getTime())
							/ (1000L * 60L * 60L * 24L) + 1;
					// US symbols keep the decimal point as '.', so the Double constructor below
					// can parse the formatted text in any device locale.
					DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
					String year = df.format((float) age / 365);
					if (TextUtils.isEmpty(year)) {
						s = "0";
					} else {
						Double d = new Double(year);
						s = String.valueOf(d.intValue());
					}
				}
			}
		} catch (ParseException e) {
			s = "0";
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * 把时间转化为时间戳 ;
	 * 
	 * @param time
	 * @return
	 */

	public static long getTimelong(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		long l = 0;
		try {
			Date date = simpleDateFormat.parse(time);
			// Returns seconds, not milliseconds, and 0 when parsing fails; convertTotime takes
			// these seconds back.
			l = date.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return l;
	}

	/**
	 * 把时间戳转换为时间
	 * 
	 * @param mill
	 * @return
	 */
	public static String convertTotime(long mill) {
		// mill is in seconds, so it is scaled to milliseconds before formatting.
		Date date = new Date(mill * 1000);
		String strs = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			strs = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strs;
	}

	/**
	 * 将开始时间和结束时间平均切割三份
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static String[] gettimes(String start, String end) {
		long startLong = getTimelong(start);
		long endLong = getTimelong(end);
		long jiange = endLong - startLong;
		String[] times = new String[4];
		times[0] = start.substring(11, 16);
		// Example: 22:00:00 to 07:00:00 the next day is 32400 seconds, a third is 10800, giving
		// "22:00", "01:00", "04:00", "07:00".
		times[1] = convertTotime(startLong + (jiange) / 3).substring(11, 16);
		times[2] = convertTotime(startLong + 2 * ((jiange) / 3)).substring(11,
				16);
		times[3] = end.substring(11, 16);
		return times;
	}
}

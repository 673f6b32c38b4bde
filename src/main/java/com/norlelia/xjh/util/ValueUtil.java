/*
 * Static helpers for display formatting, random codes and date arithmetic: the two prettyUnit
 * overloads scale an integer into one of three unit levels, randomPwd draws characters from
 * BASE62, the past* methods measure the gap between two Dates, and parseDate reads strings in the
 * shared df pattern.
 */
package com.norlelia.xjh.util;

import android.widget.TextView;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ValueUtil {
	/**
	 * 62 symbols: digits, then uppercase, then lowercase letters.
	 */
	private static final char[] BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
			.toCharArray();
	private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * 
	 * @param valueTv
	 *            要绑定数值的控件
	 * @param unitTv
	 *            要绑定单位的控件，为空时单位与数值一起显示在valueTv中
	 * @param value
	 * @param minUnit
	 *            最小的单位，如:L
	 * @param unit
	 *            比minUnit大一个等级的单位，如：KL
	 * @param maxUnit
	 *            比unit大一个等级的单位，如：MKL
	 */
	public static void prettyUnit(TextView valueTv, TextView unitTv, int value, String minUnit,
			String unit, String maxUnit) {
		// The thresholds are 1000 and 1000000; above the first the decimal point moves three
		// places, above the second six, then rounds half-up to one decimal, so 1250 shows as 1.3
		// with unit and 2500000 as 2.5 with maxUnit; negative values always take the first branch.
		if (value < 1000) {
			if (unitTv == null) {
				valueTv.setText(value + minUnit);
			} else {
				valueTv.setText(value + "");
				unitTv.setText(minUnit);
			}

		} else if (value < 1000000) { // 近似到小数点后一位
			if (unitTv == null) {
				valueTv.setText(new BigDecimal(value).movePointLeft(3).setScale(1, BigDecimal.ROUND_HALF_UP)
						+ unit);
			} else {
				valueTv.setText(new BigDecimal(value).movePointLeft(3).setScale(1, BigDecimal.ROUND_HALF_UP)
						+ "");
				unitTv.setText(unit);
			}
		} else {
			if (unitTv == null) {
				valueTv.setText(new BigDecimal(value).movePointLeft(6).setScale(1, BigDecimal.ROUND_HALF_UP)
						+ maxUnit);
			} else {
				valueTv.setText(new BigDecimal(value).movePointLeft(6).setScale(1, BigDecimal.ROUND_HALF_UP)
						+ "");
				unitTv.setText(maxUnit);
			}
		}
	}

	/**
	 * 产生随机的八位密码
	 * 
	 * @return
	 */
	public static String randomPwd() {
		StringBuffer code = new StringBuffer();
		SecureRandom random = new SecureRandom();
		// Each of the 8 characters is drawn independently and uniformly from the 62 symbols.
		for (int i = 0; i < 8; i++) { // 生成8位字符
			code.append(BASE62[random.nextInt(BASE62.length)]);
		}
		return code.toString();

	}

	/**
	 * 相差天数
	 * 
	 * @param end
	 *            日期
	 * @param begin
	 *            日期
	 * @return
	 */
	public static long pastDays(Date end, Date begin) {
		// 86400000 is milliseconds per day; long division truncates toward zero, so 36 hours gives
		// 1 and a negative gap gives a negative count.
		return (end.getTime() - begin.getTime()) / 86400000;
	}

	public static Date parseDate(String source) {
		Date date = null;
		try {
			// Returns null when the text does not match the yyyy-MM-dd HH:mm pattern, after
			// printing the stack trace.
			date = df.parse(source);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static long pastMonths(Date end, Date begin) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(begin);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(end);
		// Only the year and month fields are compared and days are ignored, so the last day of one
		// month to the first of the next counts as 1.
		int year = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
		int month = cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);
		return year * 12 + month;
	}

	public static long pastYears(Date end, Date begin) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(begin);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(end);
		return cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
	}

	/**
	 * 
	 * @param value
	 * @param minUnit
	 *            最小的单位，如:L
	 * @param unit
	 *            比minUnit大一个等级的单位，如：KL
	 * @param maxUnit
	 *            比unit大一个等级的单位，如：MKL
	 */
	public static String prettyUnit(int value, String minUnit, String unit, String maxUnit) {
		return value < 1000 ? (value + minUnit) : (value < 1000000 ? (new BigDecimal(value)
				.movePointLeft(3).setScale(1, BigDecimal.ROUND_HALF_UP) + unit) : (new BigDecimal(value)
				.movePointLeft(6).setScale(1, BigDecimal.ROUND_HALF_UP) + maxUnit));
	}

	public static void main(String[] args) {
		System.out.print(String.valueOf((char) 176));

	}

}

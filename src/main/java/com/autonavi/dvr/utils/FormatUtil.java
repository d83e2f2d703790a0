/*
 * Rounds a double to a chosen scale and rewrites a millisecond timestamp as text to minute
 * precision, returning 0 or "" on failure.
 */
package com.autonavi.dvr.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {

	public static double formatDoubleDecimal(double d, int afterDec, int dec) {
		double newdouble = 0;
		try {
			// new BigDecimal(d) keeps the exact binary value, so 2.675 rounded to 2 places half-up
			// gives 2.67. dec is a BigDecimal rounding-mode int; an invalid mode throws and the
			// method returns 0.
			BigDecimal bd = new BigDecimal(d);
			bd = bd.setScale(afterDec, dec);
			newdouble = bd.doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newdouble;
	}

	/**
	 * @return yyyy-MM-dd HH:mm
	 */
	public static String formatDate(long filename) {
		String timestampString = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Parsing succeeds only if this string starts in the yyyy-MM-dd HH:mm pattern;
			// anything after the minutes is dropped, and any failure returns "".
			String dateString = DateUtil.getFormatDate(filename);
			Date date = format.parse(dateString);
			timestampString = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestampString;
	}
}

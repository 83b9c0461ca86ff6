/*
 * Shared SimpleDateFormat instances with fixed patterns and Locale.CHINA, for dotted or dashed
 * dates, full timestamps and hour-minute times.
 */
package com.android.xwtech.o2o.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
	/**
	 * MM is month and dd day; lowercase mm in later patterns is minutes.
	 */
	public static final SimpleDateFormat SDF_MM_DD = new SimpleDateFormat("MM.dd",Locale.CHINA);
	public static final SimpleDateFormat SDF_yyyy_MM_dd = new SimpleDateFormat("yyyy.MM.dd",Locale.CHINA);
	public static final SimpleDateFormat SDF_yyyy_MM_dd_through = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	/**
	 * HH gives hours 0 to 23, and every field, seconds included, is dot-separated.
	 */
	public static final SimpleDateFormat SDF_yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss",Locale.CHINA);
	public static final SimpleDateFormat SDF_yyyy_MM_dd_HH_mm_through = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
	public static final SimpleDateFormat SDF_HH_MM = new SimpleDateFormat("HH:mm",Locale.CHINA);
}

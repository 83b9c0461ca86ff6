/*
 * Static helpers for screen width and dp/px conversion, remaining-time text built from second
 * counts, two-decimal formatting, the app's version code and name, and a local IPv4 address. The
 * time helpers share the second constants below, and getTimeStringByStatus and ViewUtils both
 * build their text through secondToShortDate.
 */
package com.android.xwtech.o2o.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 分钟 60 秒 小时=3600 秒 天=24*3600
 */
public class CommonUtils {
	
	/**
	 * Second counts used by every time conversion below; a day is 86400.
	 */
	private static final int SECONDS_OF_DAY = 24*60*60;
	private static final int SECONDS_OF_HOUR = 60*60;
	private static final int SECONDS_OF_MINUTE = 60;
	
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		
		return width;
	}
	
	/**按照手机的分辨率将dp的单位转成px(像素)*/
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest: 11dp at density 1.5
		// gives 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**按照手机的分辨率将px(像素)的单位转成dp*/
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 45px at density 2 gives 22.5 + 0.5 = 23.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 将时间转化为剩余时间，状态不是0或1时为 已结束
	 */
	public static String getTimeStringByStatus(int status, long seconds_time) {
		String time = CommonUtils.secondToShortDate(seconds_time);
		// Status 0 or 1 keeps the short remaining-time text; any other status replaces it with the
		// ended text.
		if (status == 0 || status == 1) {
		} else {
			time = "已结束";
		}
		return time;
	}
	
	/**
	 * 将秒数转化成  1天23小时59分钟59秒  这种格式
	 * @param senconds_time
	 * @return
	 */
	public static String secondToDateString(long senconds_time) {
		String time = "";
		// Zero or negative counts give the all-zero string rather than negative parts.
		if (senconds_time <= 0) {
			time = "0天0小时0分钟0秒";
		} else {
			StringBuilder sb = new StringBuilder();
			
			int hour = 0;
			int day = 0;
			int minute = 0;
			int second = 0;
			
			int secodesTime = (int) senconds_time;
			// Each unit takes what the larger units leave: 90061 seconds gives 1 day, then 3661
			// left is 1 hour, 1 minute, 1 second, printed as 1天1小时1分钟1秒.
			if (secodesTime >= SECONDS_OF_DAY) {
				day = secodesTime / (SECONDS_OF_DAY);
			}
			hour = (secodesTime - (day*SECONDS_OF_DAY)) / SECONDS_OF_HOUR;
			minute = (secodesTime - (day*SECONDS_OF_DAY) - (hour*SECONDS_OF_HOUR)) / SECONDS_OF_MINUTE;
			second = secodesTime - (day*SECONDS_OF_DAY) - (hour*SECONDS_OF_HOUR) - (minute*SECONDS_OF_MINUTE);
			
			
			sb.append(day).append("天").append(hour).append("小时").append(minute).append("分钟").append(second).append("秒");
			time = sb.toString();
		}
		return time;
	}
	
	/**
	 * 将时间戳转化成短日期 
	 */
	public static String secondToShortDate(long senconds_time) {
		String date = "";
		if (senconds_time <= 0) {
			date = "0时";
		} else {
			long timeStamp = (int) senconds_time;
			// Only the remainder within one day is shown: 90061 seconds leaves 3661, more than an
			// hour, so the result is 剩1小时.
			timeStamp = timeStamp % SECONDS_OF_DAY; // 过滤天为单位的时间
			if (timeStamp > SECONDS_OF_HOUR) {
				int hour = (int) (timeStamp / SECONDS_OF_HOUR);
				date = "剩" + hour + "小时";
			} else if (timeStamp <= SECONDS_OF_HOUR && timeStamp > SECONDS_OF_MINUTE) {
				int minite = (int) (timeStamp / SECONDS_OF_MINUTE);
				date = "剩" + minite + "分钟";
			} else {
				// A remainder of 60 seconds or less, including 0 when the count is a whole number
				// of days, shows as one minute.
				date = "剩1分钟";
			}
		}
		return date;
	}
	
	
	/**
	 * 获取倒计时的mm:ss格式的数据
	 */
	public static String secondToMMSS(long seconds) {
		// Minutes are not capped at 59: 125 seconds gives 02:05, and 6000 seconds gives 100:00.
		int minute = (int)(seconds / SECONDS_OF_MINUTE);
		int second = (int)(seconds % SECONDS_OF_MINUTE);
		StringBuilder sb = new StringBuilder();
		sb.append(addZeroforNumber(minute)).append(":").append(addZeroforNumber(second));
		return sb.toString();
	}
	
	/**
	 * Pads 0 to 9 to two digits; 10 and above, and negatives, come back as plain digits.
	 */
	private static String addZeroforNumber(int number) {
		String time = null;
		if (number < 0) {
			time = number+"";
		} else if (number >= 10) {
			time = number+"";
		} else if (number >= 0) {
			time = "0" + number;
		}
		return time;
	}
	
	
	/**
	 * 将Double类型的数据保留两位小数返回字符串类型
	 * @param doubleValue
	 * @return
	 */
	public static String save2Decimal(double doubleValue) {
		// At least one integer digit and exactly two decimals, so 3.456 becomes 3.46 and 0.5
		// becomes 0.50.
		DecimalFormat format = new DecimalFormat("#0.00");
		return format.format(doubleValue);
	}
	
	/****************************** 获取版本信息 ******************************************/
	/**
	 * [获取应用程序版本号信息]
	 * 
	 * @param context
	 * @return 当前应用的版本号，失败时为 -1
	 */
	@SuppressWarnings("unused")
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = -1;
		}

		return versionCode;
	}
	
	/**
	 * [获取应用程序版本名称信息]
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Stays empty when the package lookup fails.
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	/****************************** 获取wifiip ******************************************/
	/**
	 * [获取WIFIIP地址]
	 * 
	 * @return
	 */
	public static String getLocalIpAddress() {
		try {
			// Walks every interface and address in enumeration order and returns the first that is
			// not loopback and whose text form is IPv4; the interface type is not checked, so any
			// kind can match.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (SocketException ex) {
			Logger.e("CommonUtils", "WifiPreference IpAddress---error-"
					+ ex.toString());
		}
		// Reached when no address matches or reading the interfaces throws SocketException.
		return null;
	}
}

/*
 * Sets a countdown TextView: status 0 or 1 shows the short remaining text for an end time given as
 * epoch seconds in decimal text; any other status shows 已结束.
 */
package com.android.xwtech.o2o.utils;

import android.content.Context;
import android.widget.TextView;

/**
 * 对View进行处理的方法
 */
public class ViewUtils {
	/**
	 * 根据时间更改倒计时信息的文本状态
	 */
	public static void setCountdownViewByTime(Context context, TextView countdown_text, int status, String time) {
		String timeString = null;
		if (status == 0 || status == 1) {
			timeString = CommonUtils.secondToShortDate(Long.parseLong(time) - System.currentTimeMillis()/1000);
		}
		
		if (status == 0) {
			countdown_text.setText(timeString);
		} else if (status == 1) {
			countdown_text.setText(timeString);
		} else {
			countdown_text.setText("已结束");
		}
	}
}

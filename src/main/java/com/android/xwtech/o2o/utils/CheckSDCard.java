/*
 * Reports storage as present only when its state equals MEDIA_MOUNTED; any other state, read-only
 * included, gives false.
 */
package com.android.xwtech.o2o.utils;

import android.os.Environment;

/**
 * 判断SDCard
 */
public class CheckSDCard {
	/**
	 * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

}

package com.android.xwtech.o2o.dialog;

import android.view.View;

/**
 * CommonSingleDialog whose one button always reads 确定.
 */
public class CommonSingleButtonDialog extends CommonSingleDialog {

	/**
	 * The four-argument init with the button text fixed.
	 */
	public void init(String title, String message, View.OnClickListener onButton) {
		init(title, message, "确定", onButton);
	}
}

// Stand-in for the Alipay SDK com.alipay.sdk.app.PayTask (billing; SDK not available here): answers unpaid, i.e.
// "resultStatus={6001};memo={用户取消};result={}", unless a test has called setNextResult (used once).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	private static String sNextResult;

	public PayTask(Activity activity) {
	}

	/** For tests: the answer of the next pay() call only, in the form resultStatus={CODE};memo={TEXT};result={TEXT}. */
	public static synchronized void setNextResult(String result) {
		sNextResult = result;
	}

	/** Blocking in the real SDK; called on a worker thread. */
	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String result = sNextResult != null ? sNextResult : UNPAID;
			sNextResult = null;
			return result;
		}
	}
}

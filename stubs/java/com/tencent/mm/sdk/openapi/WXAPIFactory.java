// Stand-in for the WeChat SDK factory com.tencent.mm.sdk.openapi.WXAPIFactory (billing; SDK not available here): sendReq
// starts com.android.xwtech.o2o.wxapi.WXPayEntryActivity with int extra "_wxapi_baseresp_errcode" = -2 (cancelled) unless set.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static final int ERR_USER_CANCEL = -2;

	private static int sNextErrCode = ERR_USER_CANCEL;

	/** For tests: the errcode of the next sendReq only (0 paid, -1 error, -2 cancelled). */
	public static synchronized void setNextErrCode(int errCode) {
		sNextErrCode = errCode;
	}

	private static synchronized int takeNextErrCode() {
		int errCode = sNextErrCode;
		sNextErrCode = ERR_USER_CANCEL;
		return errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				// The request's fields are ignored here, while the SDK answers false for a PayReq
				// that fails its argument check.
				Intent intent = new Intent();
				intent.setClassName(context, "com.android.xwtech.o2o.wxapi.WXPayEntryActivity");
				intent.putExtra("_wxapi_baseresp_errcode", takeNextErrCode());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		};
	}
}

// Stand-in for the WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPI (billing; SDK not available here).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Starts the app's WXPayEntryActivity with the int extra "_wxapi_baseresp_errcode" (-2 cancelled unless a test set it). */
	boolean sendReq(PayReq req);
}

/*
 * Receiver that, on each intent it gets, creates a WeChat API object and registers
 * Constants.APP_ID with it.
 */
package com.android.xwtech.o2o.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// No app ID is passed here; registerApp supplies it on the next line.
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		api.registerApp(Constants.APP_ID);
	}
}

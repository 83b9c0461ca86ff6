/*
 * Receives WeChat's payment answer, copies its error code into the static WX_PAY_CODE and closes
 * itself at once, both on first start and when reused. WX_PAY_CODE holds Integer.MIN_VALUE until a
 * first answer comes.
 */
package com.android.xwtech.o2o.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 微信支付结果回调，结果保存在WX_PAY_CODE中：0 成功，-1 错误，-2 用户取消
 */
public class WXPayEntryActivity extends Activity {

	/** 微信返回的错误码字段 */
	private static final String EXTRA_KEY_ERRCODE = "_wxapi_baseresp_errcode";
	/** 尚未收到支付结果 */
	private static final int PAY_CODE_NONE = Integer.MIN_VALUE;

	public static int WX_PAY_CODE = PAY_CODE_NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest answer.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// An intent without the code leaves the previous value as it was.
		if (intent.hasExtra(EXTRA_KEY_ERRCODE)) {
			WX_PAY_CODE = intent.getIntExtra(EXTRA_KEY_ERRCODE, PAY_CODE_NONE);
		}
		finish();
	}
}

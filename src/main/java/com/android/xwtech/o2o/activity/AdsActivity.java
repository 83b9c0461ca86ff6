/*
 * Shows an ad image fetched from the server, then moves on to MainActivity either when a delayed
 * handler message fires after ADS_SHOW_TIME or when the user taps the image. onCreate starts the
 * ad request and schedules the message together, so the timeout runs whether or not the fetch
 * succeeds. A failed or non-success response leaves the image view as the layout set it. Both exit
 * paths go through startMainActivity, which finishes this activity. The pending message is removed
 * on tap and in onDestroy, so the main screen is not started twice.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告页面，显示一段时间或点击后进入主界面
 */
public class AdsActivity extends BaseActivity {

	private static final String DIALOG_TAG_ADS = "dialog_ads";
	/** 进入主界面的消息 */
	private static final int MSG_WHAT_START_MAIN = 111;
	/** 广告显示时长 */
	private static final long ADS_SHOW_TIME = 3000;

	private ImageView mIvAds;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread; only MSG_WHAT_START_MAIN is acted on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_WHAT_START_MAIN:
					startMainActivity();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);

		mIvAds = (ImageView) findViewById(R.id.iv_ads);
		mIvAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel the pending timeout first; otherwise it would still fire after the tap
				// and start MainActivity a second time.
				mHandler.removeMessages(MSG_WHAT_START_MAIN);
				startMainActivity();
			}
		});

		getAds();
		// The 3000 ms timer runs alongside the ad request, so a slow response shortens how long
		// the loaded image stays on screen.
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_START_MAIN, ADS_SHOW_TIME);
	}

	/** 获取广告，失败时显示默认广告图 */
	private void getAds() {
		BaseCustomRequest<JSONObject> request = RequestCreator.getAds(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				try {
					// Only a success status displays the fetched image; other codes and JSON
					// errors keep the default image.
					if (result.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
						String url = result.getJSONObject("data").getString("ad_file");
						ImageLoader.getInstance().displayImage(url, mIvAds, DisplayOpitionFactory.sSquareFirstDisplayOption);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(this, error);
			}
		});
		request.init(this, DIALOG_TAG_ADS);
		addRequest(request, false, false);
	}

	private void startMainActivity() {
		Intent intent = new Intent();
		intent.setClass(AdsActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops the delayed start if the activity is destroyed before the 3 s are up, e.g. by
		// pressing Back.
		mHandler.removeMessages(MSG_WHAT_START_MAIN);
		super.onDestroy();
	}
}

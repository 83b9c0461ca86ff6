/*
 * Shows the launch screen until a goods-category request to the server succeeds, and only then
 * moves on. The request callbacks set a three-state flag, and a handler message checks that flag
 * once a second. On success it opens the next screen. On failure it shows a tappable error image
 * that retries. While there is no answer yet it schedules another check. A login with stored
 * credentials runs alongside and fills the application's user info, but navigation never waits for
 * it.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.PreferencesHelper;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

    /** 服务不可用 */
    private static final int SERVICE_UNAVAILABLE = 2;
    /** 服务可用 */
    private static final int SERVICE_AVAILABLE = 1;
    /** 服务是否可用检查未进行 */
    private static final int SERVICE_UNCHECKED = 0;
    /** 检查服务状态并进入主界面的消息 */
    private static final int MSG_WHAT_START_MAIN = 111;
    private static final String DIALOG_TAG_LOGIN = "dialog_login";
    private static final String DIALOG_TAG_VERSION = "dialog_version";

    /** 网络不可用 */
    private ImageView mIvNoService;
    /** 服务可用标志 */
    private int isServiceAvailable = SERVICE_UNCHECKED;

    /**
     * Each message is one check. For example, if the category reply arrives 2.5 s after onCreate,
     * the checks at 1 s and 2 s see unchecked and reschedule, and the check at 3 s starts the next
     * screen. A failure ends the chain until the error image is tapped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_START_MAIN:
                    if (isServiceAvailable == SERVICE_AVAILABLE) {
                        startMainActivity();
                    } else if (isServiceAvailable == SERVICE_UNAVAILABLE) {
                        mIvNoService.setVisibility(View.VISIBLE);
                    } else {
                    	mHandler.sendEmptyMessageDelayed(MSG_WHAT_START_MAIN, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mIvNoService = (ImageView) findViewById(R.id.iv_network_error);
        // The retry sends a fresh request, which hides this image and resets the flag. It also
        // schedules a new check, because the failed state ended the earlier chain.
        mIvNoService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGoodsCategory();
				 mHandler.sendEmptyMessageDelayed(MSG_WHAT_START_MAIN, 1000);
			}
		});

        // 向服务端请求数据，若请求失败则显示无可用网络视图
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_START_MAIN, 1000);
        
        autoLogin();
        
        getGoodsCategory();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending check, so a queued message cannot open the next screen after this
        // activity is gone.
        mHandler.removeMessages(MSG_WHAT_START_MAIN);
        super.onDestroy();
    }

	/**尝试自动登录*/
	private void autoLogin() {
		// Runs only when both a username and a password are stored. A success status stores the
		// parsed data object in MainApplication as the current user. Any other status, or a
		// network error, leaves the user unset.
		String username = PreferencesHelper.getInstance().getUsername(this);
		String password = PreferencesHelper.getInstance().getPassword(this);
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			Request<JSONObject> request = RequestCreator.login(username, password, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject result) {
					try {
						int statuscode = result.getInt("status_code");
						if (statuscode == StatusCode.STATUS_CODE_SUCCESS) {
							UserInfo info = new Gson().fromJson(result.getString("data"), UserInfo.class);
							MainApplication.getInstance().setUserInfo(info);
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
			NetworkClient.getInstance(this).getRequestQueue().add(request);
		}
	}
	
	private void getGoodsCategory() {
		// Hidden and reset first, so that during a retry the checks keep waiting instead of acting
		// on the earlier failure.
		mIvNoService.setVisibility(View.GONE);
		isServiceAvailable = SERVICE_UNCHECKED;
		BaseCustomRequest<JSONObject> request = RequestCreator.goodsCategory(null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				isServiceAvailable = SERVICE_AVAILABLE;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isServiceAvailable = SERVICE_UNAVAILABLE;
			}
		});
		// 加入加载动画，用户体验较好
		request.init(this, DIALOG_TAG_LOGIN);
		addRequest(request, true, true);
	}

    private void startMainActivity() {
        Intent intent = new Intent();
        // 判断软件是否是第一次进入，若是，则弹出欢迎界面；否则，弹出广告页面
        if (PreferencesHelper.getInstance().isFirstOpen(getApplicationContext())) {
            intent.setClass(SplashActivity.this, GuideActivity.class);
        } else {
            intent.setClass(SplashActivity.this, AdsActivity.class);
        }
        startActivity(intent);
        // finish removes the launch screen from the back stack, so Back from the next screen does
        // not return here.
        finish();
    }
    
}

/*
 * Sends the text of a feedback box to the server and closes on success. The click listener trims
 * the input and rejects empty text. submit adds the user id and mobile when someone is logged in,
 * or "0" and an empty contact otherwise, plus the fixed source "android" and the app version name.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class OpinionSubmitActivity extends BaseTitleActivity {

	private static final String DIALOG_TAG_OPINION = "dialog_opinion";
	/** 反馈来源 */
	private static final String FROM_DEVICE = "android";

	private EditText mEtOpinion;
	private Button mBtnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion_submit);
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mEtOpinion = (EditText) findViewById(R.id.et_opinion);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces counts as empty and is rejected.
				String content = mEtOpinion.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtils.showToast(getApplicationContext(), "反馈内容不能为空");
				} else {
					submit(content);
				}
			}
		});
	}

	private void submit(String content) {
		// 未登录时用户id为0，联系方式为空
		UserInfo info = MainApplication.getInstance().getUserinfo();
		String uid = "0";
		String contact = "";
		if (info != null) {
			uid = String.valueOf(info.getU_id());
			// The contact sent is the account's mobile number; there is no separate contact field
			// on this screen.
			contact = info.getU_mobile();
		}
		BaseCustomRequest<JSONObject> request = RequestCreator.feedback(content, contact, uid, FROM_DEVICE,
				CommonUtils.getVersionName(this), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								ToastUtils.showToast(getApplicationContext(), "提交成功，感谢您的反馈");
								// The screen closes only on a success status; other statuses keep
								// the text so the user can retry.
								finish();
							} else {
								ToastUtils.showToast(getApplicationContext(), "提交失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors only show a toast; the input stays for another attempt.
						ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
					}
				});
		// Uses this screen's dialog tag for the request.
		request.init(this, DIALOG_TAG_OPINION);
		addRequest(request, true, true);
	}

	@Override
	protected String getCustomTitle() {
		return "意见反馈";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {
	}
}

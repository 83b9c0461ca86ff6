/*
 * Resets a password with an SMS code. The send button validates the phone and requests a code; on
 * success a 60-second TimeCount disables the button and shows the seconds left. The confirm button
 * checks all four fields in a fixed order, then sends the phone, the MD5 of the new password and
 * the code. Success finishes the activity, and a CAPATCH status is shown as a wrong code. Both
 * response handlers write the shared statusCode field.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.utils.EncryptUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过手机验证码找回密码
 */
public class PasswordPhoneFindActivity extends BaseTitleActivity implements View.OnClickListener {
	private Button mFindButton; // 确定按钮
	private Button mSendMessageButton; // 发送验证码按钮
	private EditText mPhoneEditText; // 手机号码
	private EditText mMessageEditText; // 验证码
	private EditText mPasswordEditText; // 新密码
	private EditText mConfirmPasswordEditText; // 确认新密码
	private static final String DIALOG_TAG_FIND = "dialog_find";
	/**
	 * Created once in init and started again after each successful code request.
	 */
	private TimeCount time; // 定义倒计时的类
	/**
	 * Written by both the find and sendSMS response handlers.
	 */
	private int statusCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_phone_find);
		init();
	}

	// 初始化UI
	private void init() {
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mPhoneEditText = (EditText) findViewById(R.id.find_phone_edittext);
		mMessageEditText = (EditText) findViewById(R.id.find_message_edittext);
		mPasswordEditText = (EditText) findViewById(R.id.find_password_edittext);
		mConfirmPasswordEditText = (EditText) findViewById(R.id.find_password_confirm_edittext);
		mSendMessageButton = (Button) findViewById(R.id.send_message_button);
		mFindButton = (Button) findViewById(R.id.find_button);
		time = new TimeCount(60000, 1000); // 1分钟 ， 每秒钟

		mSendMessageButton.setOnClickListener(this);
		mFindButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; only the two buttons are registered with this listener.
		switch (v.getId()) {
		case R.id.find_button:
			if (judgeFindInPut()) {
				// The confirm field is sent as the password; judgeFindInPut has already required
				// it to equal the new-password field.
				find(mPhoneEditText.getText().toString().trim(),
						mConfirmPasswordEditText.getText().toString().trim(),
						mMessageEditText.getText().toString().trim());
			}
			break;
		case R.id.send_message_button:
			if (judgeSendInPut()) {
				// 找回密码的手机号码已注册，不传is_exist
				sendSMS(mPhoneEditText.getText().toString().trim(), 0);
			}
			break;
		default:
			break;
		}
	}

	// 判断 发送验证码 之前的 输入框情况
	private boolean judgeSendInPut() {
		String phone = mPhoneEditText.getText().toString().trim();
		if (phone.equals("")) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Only the length is checked, so any 11-character string passes, digits or not.
		if (phone.length() != 11) {
			Toast.makeText(getApplicationContext(), "手机号码不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// 判断找回密码时 输入框的情况
	private boolean judgeFindInPut() {
		String phone = mPhoneEditText.getText().toString().trim();
		String message = mMessageEditText.getText().toString().trim();
		String password = mPasswordEditText.getText().toString().trim();
		String confirm = mConfirmPasswordEditText.getText().toString().trim();
		String tip = null;
		// Checks stop at the first failure and only that message is shown; e.g. a valid phone with
		// a 5-character code gives the code-length message and the password fields are not
		// examined.
		if (phone.equals("")) {
			tip = "手机号码不能为空";
		} else if (phone.length() != 11) {
			tip = "输入的手机号码不正确";
		} else if (message.equals("")) {
			tip = "验证码不能为空";
		} else if (message.length() != 6) {
			tip = "验证码必须为6为数字";
		} else if (password.equals("")) {
			tip = "新密码不能为空";
		} else if (confirm.equals("")) {
			tip = "确认密码不能为空";
		} else if (!password.equals(confirm)) {
			tip = "两次输入的密码不一样";
		}
		if (tip != null) {
			Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 倒计时更新发送验证码按钮
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mSendMessageButton.setText("发送验证码");
			// Restores the label and lets the user request another code.
			mSendMessageButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is cleared on every tick, so no new code can be requested until
			// onFinish; integer division turns 42,500 ms left into "42".
			mSendMessageButton.setClickable(false);
			mSendMessageButton.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}

	// 找回密码具体操作
	private void find(String mobile, String pwd, String code) {
		// The password is hashed with EncryptUtils.MD5 before being passed to the request.
		String pwd_md5 = EncryptUtils.MD5(pwd);
		BaseCustomRequest<JSONObject> request = RequestCreator.find(mobile, pwd_md5, code, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					statusCode = response.getInt("status_code");
					if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {
						Toast.makeText(getApplicationContext(), "密码修改成功，请登录", Toast.LENGTH_SHORT).show();
						finish();
					} else if (statusCode == StatusCode.CAPATCH) {
						Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "找回密码失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "网络请求失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
			}
		});
		request.init(this, DIALOG_TAG_FIND);
		addRequest(request, true, true);
	}

	// 发送验证码具体操作
	private void sendSMS(String mobile, int isExist) {
		BaseCustomRequest<JSONObject> request = RequestCreator.sendSMS(mobile, isExist, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					statusCode = response.getInt("status_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only a success status starts the countdown; on failure the button stays usable.
				if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {
					Toast.makeText(getApplicationContext(), "请接收短信", Toast.LENGTH_SHORT).show();
					time.start();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "网络请求失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
				Logger.e(this, error);
			}
		});
		// Shares DIALOG_TAG_FIND with the find request.
		request.init(this, DIALOG_TAG_FIND);
		addRequest(request, true, true);
	}

	@Override
	protected String getCustomTitle() {
		return "找回密码";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {
	}
}

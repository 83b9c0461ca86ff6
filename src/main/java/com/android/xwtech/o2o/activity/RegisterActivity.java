/*
 * Drives phone-number sign-up: the user enters a number, asks for an SMS code, sets and confirms a
 * password, then submits. onClick routes taps. The send button runs judgeSendInPut and then
 * sendSMS, and a success response from sendSMS starts the TimeCount countdown, which keeps the
 * send button unclickable for about a minute. The register button runs judgeRegisterInPut and then
 * register, which MD5-hashes the confirmed password and sends it with the number and code. Both
 * network callbacks write the shared statusCode field and turn known status codes into toasts; a
 * successful registration opens LoginActivity and closes this screen.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
 * Handles its own button and icon clicks through onClick. The title-bar hooks below answer the
 * back button and leave the right button inert.
 */
public class RegisterActivity extends BaseTitleActivity implements View.OnClickListener {
	private Button mRegisterButton; // 注册按钮
	private Button mSendMessageButton; // 发送验证码按钮
	private EditText mRegisterPhoneEditText; // 注册手机号码
	private EditText mRegisterSendMessageEditText; // 发送消息的 文本框
	private EditText mRegisterSettingPasswordEditText; // 设置密码输入框
	private EditText mRegisterConfirmPasswordEditText; // 确认密码的 输入框
	private ImageView mPasswordSettingImageView; // 设置密码的显示按钮
	private ImageView mClearImageView; // 清除设置密码输入的内容的 按钮
	private ImageView mClearConfirmImageView; // 清除确认密码输入的内容的 按钮
    private static final String DIALOG_TAG_REGISTER = "dialog_register";
	/**
	 * False while the set-password field is masked. Each tap on the eye icon applies the opposite
	 * mode and then flips this flag, so it always matches the mode just applied.
	 */
	private boolean mbDisplayFlg = false; // 设置密码是否明文显示
	/**
	 * Created once in init and started from the sendSMS success callback.
	 */
	private TimeCount time; // 定义倒计时的类
	private TextView test;
	/**
	 * Holds the last status code parsed by either the register or the sendSMS response. Both
	 * callbacks share it.
	 */
	private int statusCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}

	// 初始化UI
	private void init() {
		// Sets the left title button to the back selector; titleLeftButtonEvent handles its tap by
		// finishing.
		initTitleBar(null,R.drawable.btn_back_selector,null,NO_RES_ID);
		mRegisterPhoneEditText = (EditText) findViewById(R.id.register_phone_edittext);
		mRegisterSendMessageEditText = (EditText) findViewById(R.id.register_message_send_edittext);
		mRegisterSettingPasswordEditText = (EditText) findViewById(R.id.register_password_setting_edittext);
		mRegisterConfirmPasswordEditText = (EditText) findViewById(R.id.register_password_confirm_edittext);
		mSendMessageButton = (Button) findViewById(R.id.send_message_button);
		mPasswordSettingImageView = (ImageView) findViewById(R.id.password_setting_imageview);
		mRegisterButton = (Button) findViewById(R.id.register_button);
		mClearImageView = (ImageView) findViewById(R.id.clear_imageview);
		mClearConfirmImageView = (ImageView) findViewById(R.id.clear_imageview1);
		// 60000 ms total with a 1000 ms interval, so onTick fires roughly once a second. With
		// 42500 ms left, 42500 / 1000 gives a label of 42 seconds.
		time = new TimeCount(60000, 1000); // 构造CountDownTimer对象 1分钟 ， 每秒钟

		mSendMessageButton.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
		mPasswordSettingImageView.setOnClickListener(this);
		mClearImageView.setOnClickListener(this);
		mClearConfirmImageView.setOnClickListener(this);

		// 设置 设置密码输入框的监听
		mRegisterSettingPasswordEditText
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// An empty field hides the clear icon. INVISIBLE rather than GONE keeps
						// the icon's space, so the layout does not shift as text comes and goes.
						if (s.length() <= 0) {
							// 设置密码输入框为空时，清除按钮隐藏
							mClearImageView.setVisibility(View.INVISIBLE);
						} else {
							mClearImageView.setVisibility(View.VISIBLE);
						}
					}
				});

		// 设置 确认密码输入框的监听
		mRegisterConfirmPasswordEditText
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Same rule for the confirm field and its own clear icon.
						if (s.length() <= 0) {
							// 确认密码输入框为空时，清除按钮隐藏
							mClearConfirmImageView.setVisibility(View.INVISIBLE);
						} else {
							mClearConfirmImageView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.register_button:
			if (judgeRegisterInPut()) {
				// Arguments go in the order mobile, password, code. The confirm field is sent as
				// the password because judgeRegisterInPut has just checked that it equals the
				// set-password field after trimming.
				register(mRegisterPhoneEditText.getText().toString().trim(),
						 mRegisterConfirmPasswordEditText.getText()
						.toString().trim(),
						mRegisterSendMessageEditText.getText().toString().trim());
				// 注册,首先判断手机验证码以及密码是否为空，手机号码是否合理，两次输入密码是否一致
			}
			break;
		case R.id.send_message_button:
			if (judgeSendInPut()) {
				// 判断手机号是否为空 是否合理
				// 发送验证码,调用后台的接口发送
				sendSMS(mRegisterPhoneEditText.getText().toString(), 1);
			}
			break;
		case R.id.clear_imageview:
			// 清除密码输入内容
			mRegisterSettingPasswordEditText.setText("");
			break;
		// Only the set-password field switches between masked and plain. The confirm field keeps
		// its layout setting.
		case R.id.password_setting_imageview:
			// 密码输入框的状态切换
			if (!mbDisplayFlg) {
				// 密码显示
				mRegisterSettingPasswordEditText
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				// 密码不显示
				mRegisterSettingPasswordEditText
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			// Toggled after the mode is applied. On the first tap the field goes from masked to
			// plain, and the flag goes from false to true.
			mbDisplayFlg = mbDisplayFlg ? false : true;
			// Requests a redraw of the field with its new transformation.
			mRegisterSettingPasswordEditText.postInvalidate();
			break;
		case R.id.clear_imageview1:
			mRegisterConfirmPasswordEditText.setText("");
			break;
		default:
			break;
		}
	}

	// 判断 发送验证码 之前的 输入框情况
	private boolean judgeSendInPut() {
		boolean judge = false;
		if (!mRegisterPhoneEditText.getText().toString().equals("")) {
			if (mRegisterPhoneEditText.getText().toString().length() != 11) {
				Toast.makeText(getApplicationContext(), "手机号码不正确", Toast.LENGTH_SHORT)
						.show();
			} else {
				judge = true;
			}
		} else {
			Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT)
					.show();
		}
		return judge;
	}

	// 判断注册操作事 输入框的情况
	private boolean judgeRegisterInPut() {
		boolean judge = false;
		if (mRegisterPhoneEditText.getText().toString() != "" &&
				!mRegisterPhoneEditText.getText().toString().trim().equals("")) {
			if (mRegisterPhoneEditText.getText().toString().trim().length() != 11) {
				Toast.makeText(getApplicationContext(), "输入的手机号码不正确",
						Toast.LENGTH_SHORT).show();
			} else if (mRegisterSendMessageEditText.getText().toString().trim() != "" &&
					!mRegisterSendMessageEditText.getText().toString().trim().equals("")) {
				if (mRegisterSendMessageEditText.getText().toString()
						.trim().length() != 6) {
					Toast.makeText(getApplicationContext(), "验证码必须为6为数字",
							Toast.LENGTH_SHORT).show();
				} else {
					if (mRegisterSettingPasswordEditText.getText().toString().trim() != "" &&
							!mRegisterSettingPasswordEditText.getText()
							.toString().equals("")) {
						if (mRegisterConfirmPasswordEditText.getText().toString().trim() != "" &&
								!mRegisterConfirmPasswordEditText
										.getText().toString().trim().equals("")) {
							if (mRegisterSettingPasswordEditText
									.getText()
									.toString()
									.trim()
									.equals(mRegisterConfirmPasswordEditText
											.getText().toString().trim())) {
								judge = true;
							} else {
								Toast.makeText(getApplicationContext(),
										"两次输入的密码不一样", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "确认密码不能为空",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "设置密码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "验证码不能为空",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getApplicationContext(), "手机号码不能为空",
					Toast.LENGTH_SHORT).show();
		}
		return judge;
	}

	/**
	 * 倒计时更新发送验证码按钮
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕是触发
			// The finished countdown restores the button's original label and makes it clickable
			// again, allowing another request.
			mSendMessageButton.setText("发送验证码");
			mSendMessageButton.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick, so the button stays disabled for the whole countdown.
			mSendMessageButton.setClickable(false);
			mSendMessageButton.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}

	// 注册具体操作
    private void register(String mobile, String pwd, String code) {
        // Only the hash reaches RequestCreator. The plain password never leaves this method.
        String pwd_md5 = EncryptUtils.MD5(pwd);
        BaseCustomRequest<JSONObject> request = RequestCreator.register(mobile, pwd_md5, code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If status_code is missing or not an int, getInt throws, and the catch below
                    // swallows it, so the user sees no toast.
                    statusCode = response.getInt("status_code");
                    // These are independent ifs. A code that matches none of the four known values
                    // produces no feedback.
                    if (statusCode == StatusCode.USERNAME_REGISTERED) {
                        Toast.makeText(getApplicationContext(), "用户名已经存在", Toast.LENGTH_SHORT).show();
                    }
                    if (statusCode == StatusCode.PHONE_NUMBER_REGISTERED) {
                        Toast.makeText(getApplicationContext(), "该手机号码已被注册", Toast.LENGTH_SHORT).show();
                    }
                    if (statusCode == StatusCode.CAPATCH) {
                        Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                    }
                    if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {
                        Toast.makeText(getApplicationContext(), "注册成功请登录", Toast.LENGTH_SHORT).show();
                        // 跳转到登录界面
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity.this, LoginActivity.class);
                        // If a LoginActivity is already in the task, the activities above it are
                        // cleared rather than a second login screen being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Closing the register screen means Back from login does not return to a
                        // finished sign-up form.
                        RegisterActivity.this.finish();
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
		// Both requests in this class use the same tag, DIALOG_TAG_REGISTER.
		request.init(this, DIALOG_TAG_REGISTER);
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
                // The countdown starts only on a success code. A rejected or failed send leaves
                // the button clickable for an immediate retry.
                if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {

                    Toast.makeText(getApplicationContext(), "请接收短信", Toast.LENGTH_SHORT).show();
                    time.start();
                }
                // A number that is already registered is told to log in instead, and no countdown
                // starts.
                if (statusCode == StatusCode.PHONE_NUMBER_REGISTERED) {
                    Toast.makeText(getApplicationContext(), "您已注册过，请直接登录", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "网络请求失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
				Logger.e(this, error);
            }
        });
		request.init(this, DIALOG_TAG_REGISTER);
		addRequest(request, true, true);
    }

	@Override
	protected String getCustomTitle() {
		// Title text shown in the base class's title bar.
		return "注册";
	}

	@Override
	protected void titleLeftButtonEvent() {
		// Back in the title bar closes the screen without registering.
		finish();
	}

	/**
	 * No right title button is configured, so there is nothing to handle.
	 */
	@Override
	protected void titleRightButtonEvent() {
	}
}

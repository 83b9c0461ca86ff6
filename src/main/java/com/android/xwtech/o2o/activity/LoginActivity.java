/*
 * Shows a phone-number login form, checks the input, and sends the credentials through the base
 * activity's request queue. On a success status it saves or clears the stored credentials
 * according to the remember box. It then parses the response's "data" into the app-wide user info,
 * binds the user id as the JPush alias and finishes with RESULT_OK. Credentials saved earlier
 * prefill the form in init, and login compares the typed password with the saved one to decide
 * whether to hash it. The start mode from the launching intent is read in onCreate, before any
 * click can arrive.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.PreferencesHelper;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.EncryptUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseTitleActivity implements View.OnClickListener {

	private static final String DIALOG_TAG_LOGIN = "dialog_login";
	private EditText mLoginUsernameEditText, mLoginPasswordEditText;
	private Button mLoginButton, mRegisterButton;

	private TextView mForgetPasswordTextView;

	private CheckBox mRememberCheckBox;

	/**
	 * Values a caller puts under EXTRA_KEY_START to say which screen launched the login; all three
	 * branches in the success handler set RESULT_OK and finish, so the mode does not change the
	 * outcome.
	 */
	public static final int EXTRA_START_MAIN_CART = 1001;
	public static final int EXTRA_START_GOODS_DETAILS = 1002;

	public static final String EXTRA_KEY_START = "which_start";

	/**
	 * Stays 0 when the intent has no extras or no EXTRA_KEY_START entry.
	 */
	private int mStart;

	/**
	 * Status code of the most recent login response, written inside the success callback.
	 */
	private int statusCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(EXTRA_KEY_START)) {
			mStart = bundle.getInt(EXTRA_KEY_START);
		}

		init();

	}

	private void init() {
		// Only a back button is shown; its click reaches titleLeftButtonEvent, which finishes the
		// activity.
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mLoginUsernameEditText = (EditText) findViewById(R.id.login_username_edittext);
		mLoginPasswordEditText = (EditText) findViewById(R.id.login_password_edittext);
		mLoginButton = (Button) findViewById(R.id.login_button);
		mRegisterButton = (Button) findViewById(R.id.register_button);
		mForgetPasswordTextView = (TextView) findViewById(R.id.login_forget_password_textview);
		// setFlags replaces the whole flag set with exactly these two, so any flags the paint had
		// before are dropped.
		mForgetPasswordTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mRememberCheckBox = (CheckBox) findViewById(R.id.remember_checkbox);

		mLoginButton.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
		mForgetPasswordTextView.setOnClickListener(this);

		// Prefill saved credentials when "remember" was used last time
		String username = PreferencesHelper.getInstance().getUsername(this);
		String password = PreferencesHelper.getInstance().getPassword(this);
		// Prefill happens only for a non-empty saved username; the password field then holds
		// whatever was saved, which login stores as the hash, and the checked box keeps the save
		// going on the next success.
		if (!TextUtils.isEmpty(username)) {
			mLoginUsernameEditText.setText(username);
			mLoginPasswordEditText.setText(password);
			mRememberCheckBox.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_button:

			final String username = mLoginUsernameEditText.getText().toString();
			final String password = mLoginPasswordEditText.getText().toString();

			// judgeInput reads the fields again itself; on any failure it shows its own toast and
			// no request is sent.
			if (judgeInput()) {
				login(username, password);
			}
			break;
		case R.id.register_button:
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_forget_password_textview:
			intent.setClass(this, PasswordPhoneFindActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * @return true if the username is an 11-digit phone number and the password is not empty
	 */
	private boolean judgeInput() {
		// Checks stop at the first failure, one toast each: for example "1380013800" (10
		// characters) passes the empty check, fails the length check and the password is never
		// looked at; only the length is compared, not the characters.
		boolean flag = false;

		if (mLoginUsernameEditText.getText().toString().isEmpty() || mLoginUsernameEditText.getText().toString().equals(null)) {
			Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (mLoginUsernameEditText.getText().toString().length() != 11) {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();

		} else if (mLoginPasswordEditText.getText().toString().isEmpty() || mLoginPasswordEditText.getText().toString().equals(null)) {
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();

		} else {
			flag = true;
		}
		return flag;

	}

	/**
	 * @param username
	 * @param password
	 */
	private void login(final String username, final String password) {

		// A remembered password stands in the form as the hash that was saved, and goes as it is
		String pwd_md5 = password.equals(PreferencesHelper.getInstance().getPassword(this)) ? password : EncryptUtils.MD5(password);
		// The request carries the username and either the saved hash or a freshly computed one;
		// pwd_md5 is captured by the callback so the same value is what gets saved.
		BaseCustomRequest<JSONObject> request = RequestCreator.login(username, pwd_md5, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A missing or non-numeric "status_code" throws JSONException, which is only
					// printed below, so the user sees no toast in that case.
					statusCode = response.getInt("status_code");
					if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {
						if (mRememberCheckBox.isChecked()) {
							// Storing the hash rather than the typed text lets the next prefill
							// send it unchanged through the equality check in login.
							PreferencesHelper.getInstance().saveUserInfo(LoginActivity.this, username, pwd_md5);
						} else {
							PreferencesHelper.getInstance().clearUserInfo(LoginActivity.this);
						}
						// Hiding both buttons stops a second login or a register tap while the
						// activity is about to finish.
						mLoginButton.setVisibility(View.INVISIBLE);
						mRegisterButton.setVisibility(View.INVISIBLE);
						// The stored UserInfo is what other screens read back through getUserinfo
						// to get the user id.
						UserInfo userinfo = new Gson().fromJson(response.getString("data"), UserInfo.class);
						MainApplication.getInstance().setUserInfo(userinfo);
						setJpushAlias(String.valueOf(userinfo.getU_id()));
						if (mStart == EXTRA_START_MAIN_CART) {
							LoginActivity.this.setResult(RESULT_OK);
							finish();
						} else if (mStart == EXTRA_START_GOODS_DETAILS) {
							LoginActivity.this.setResult(RESULT_OK);
							finish();
						} else {
							LoginActivity.this.setResult(RESULT_OK);
							finish();
						}
					} else {
						// Every non-success status gets the same wrong-credentials message.
						Toast.makeText(getApplicationContext(), "用户名或密码错误，请检查", Toast.LENGTH_SHORT).show();
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		// The request is tied to this activity under the login dialog tag before it is queued.
		request.init(this, DIALOG_TAG_LOGIN);
		addRequest(request, true, true);
	}

	@Override
	protected String getCustomTitle() {
		return "登录";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {

	}

	private void setJpushAlias(final String uid) {

		// The alias is the user id as text; the result arrives later in gotResult.
		JPushInterface.setAlias(getApplicationContext(), uid, new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				Logger.i(this, "jpush设置别名" + responseCode + "原别名  = " + alias);
				switch (responseCode) {
				case 0:
					break;

				// On response code 6002 the same uid is set again, each retry registering a new
				// callback; other codes, including 0, just fall through after logging.
				case 6002:
					// Retry setting the alias
					setJpushAlias(uid);

					break;

				default:
					break;
				}

			}
		});
	}
}

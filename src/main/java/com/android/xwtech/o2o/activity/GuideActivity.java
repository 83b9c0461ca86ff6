/*
 * Shown on first launch: it clears the first-open flag as soon as it is created, then opens
 * MainActivity when the enter button is pressed.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.xwtech.o2o.PreferencesHelper;
import com.android.xwtech.o2o.R;

/**
 * 欢迎界面，第一次进入时显示
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// 记录软件已经打开过，以后进入广告页面
		PreferencesHelper.getInstance().setFirstOpen(getApplicationContext(), false);

		Button btnEnter = (Button) findViewById(R.id.btn_enter);
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMainActivity();
			}
		});
	}

	/**
	 * Finishing removes the guide from the back stack, so Back from MainActivity does not return
	 * here.
	 */
	private void startMainActivity() {
		Intent intent = new Intent();
		intent.setClass(GuideActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}

/*
 * Hosts UserCenterFragment in R.id.container and passes it the "back" type under
 * UserCenterFragment.EXTRA_KEY_TYPE as a fragment argument.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.fragment.UserCenterFragment;

/**
 * 个人中心，承载UserCenterFragment
 */
public class UserCenterActivity extends FragmentActivity {

	/** 非"left"类型，标题左侧显示返回按钮 */
	private static final String EXTRA_TYPE_BACK = "back";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		// This runs only on first creation; after recreation the fragment manager restores the
		// fragment together with its arguments, so nothing is added twice.
		if (savedInstanceState == null) {
			UserCenterFragment fragment = new UserCenterFragment();
			Bundle bundle = new Bundle();
			bundle.putString(UserCenterFragment.EXTRA_KEY_TYPE, EXTRA_TYPE_BACK);
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}
}

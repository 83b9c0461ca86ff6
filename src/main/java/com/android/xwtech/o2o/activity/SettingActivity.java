/*
 * Hosts the settings screen: it sets the layout and puts one SettingFragment into R.id.container.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.fragment.SettingFragment;

/**
 * 设置，承载SettingFragment
 */
public class SettingActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// A restored activity gets its fragment back from the fragment manager, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new SettingFragment()).commit();
		}
	}
}

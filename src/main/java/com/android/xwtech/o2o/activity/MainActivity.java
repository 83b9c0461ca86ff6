/*
 * Hosts LeftMenuFragment as the sliding menu behind MainContentFragment and ties the application's
 * location client to this activity: started in onCreate, stopped in onDestroy.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;

import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.fragment.LeftMenuFragment;
import com.android.xwtech.o2o.fragment.MainContentFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 主界面：左侧菜单 LeftMenuFragment，内容 MainContentFragment
 */
public class MainActivity extends SlidingFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_content_frame);
		setBehindContentView(R.layout.activity_main_menu_frame);
		// 重建时由FragmentManager恢复
		if (savedInstanceState == null) {
			// Both fragments are added in one transaction, only on first creation; on recreation
			// the restored fragments are reused, so no duplicates are stacked.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new LeftMenuFragment())
					.replace(R.id.content_frame, new MainContentFragment())
					.commit();
		}
		// 开始定位，附近特卖需要位置
		MainApplication.getInstance().getLocationClient().start();
	}

	@Override
	protected void onDestroy() {
		MainApplication.getInstance().getLocationClient().stop();
		super.onDestroy();
	}
}

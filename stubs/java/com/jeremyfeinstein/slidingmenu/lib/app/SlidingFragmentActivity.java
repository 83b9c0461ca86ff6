// Stand-in for the SlidingMenu library activity com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity
// (library not available here): the window holds a SlidingMenu; setContentView fills its content, setBehindContentView its menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// Nothing checks that both a content view and a menu view get set; the library's activity
		// throws IllegalStateException after onCreate when either one is missing.
		super.setContentView(mSlidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mSlidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}
}

// Stand-in for the SlidingMenu library view com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (library not available here):
// a menu behind the content; while the menu shows, the content slides right and leaves a strip of it in view.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Width of the content strip left in view while the menu shows. */
	private static final int BEHIND_OFFSET_DP = 60;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private boolean mMenuShowing;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		apply();
	}

	/** Puts the view in the menu (behind), replacing any earlier one. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Puts the view in the content (above), replacing any earlier one. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		mMenuShowing = true;
		apply();
	}

	public void showContent() {
		mMenuShowing = false;
		apply();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	private void apply() {
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
		int offset = (int) (BEHIND_OFFSET_DP * getResources().getDisplayMetrics().density);
		// Moves at once with no swipe; in the library the slide is animated, and a tap on the
		// content strip closes the menu.
		mAbove.setTranslationX(mMenuShowing ? Math.max(getWidth() - offset, 0) : 0);
	}
}

/*
 * Feeds a ViewPager from a caller-owned list of ImageViews, attaching each view to the pager when
 * its page is built and detaching it when the page goes away.
 */
package com.android.xwtech.o2o.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of the promotion banner: one ready-made ImageView per page, from the caller's list.
 */
public class ExtentionActivitiesPagerAdapter extends PagerAdapter {

	private List<ImageView> mList;

	public ExtentionActivitiesPagerAdapter(Context context, List<ImageView> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The view itself is the page key, which is why isViewFromObject compares identity; a view has
	 * one parent, so destroyItem must remove it before the same view can be added again.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = mList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

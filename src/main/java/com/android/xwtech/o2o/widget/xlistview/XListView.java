package com.android.xwtech.o2o.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh and load-more. It adds one header of its own at position 0, so
 * data rows start at getHeaderViewsCount(), and one load-more footer, added with the adapter.
 */
public class XListView extends ListView {

	private final PullController mController;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = new PullController(this);
		// Calls super directly, because the override below only records the caller's listener.
		super.setOnScrollListener(mController);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer must go in before the adapter; calling this a second time adds no second
		// footer.
		mController.addFooter();
		super.setAdapter(adapter);
	}

	/** The caller's listener still gets every scroll event. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The controller keeps receiving scroll events and passes each one on to l afterwards.
		mController.mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mController.onTouchEvent(ev);
		// The controller sees each event first, then the ListView handles it as usual.
		return super.onTouchEvent(ev);
	}

	public void setXListViewListener(IXListViewListener l) {
		mController.mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mController.mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mController.setPullLoadEnable(enable);
	}

	public boolean isPullLoadEnable() {
		return mController.mEnablePullLoad;
	}

	/** Hides the refresh header; does nothing when no refresh is running. */
	public void stopRefresh() {
		mController.stopRefresh();
	}

	/** Resets the footer; does nothing when no load is running. */
	public void stopLoadMore() {
		mController.stopLoadMore();
	}

	/** Shown under the refresh hint as "最后更新：" + time. */
	public void setRefreshTime(String time) {
		mController.setRefreshTime(time);
	}

	/**
	 * No second onRefresh or onLoadMore comes until stopRefresh or stopLoadMore ends the one
	 * running.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

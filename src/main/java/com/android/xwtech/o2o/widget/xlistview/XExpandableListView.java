package com.android.xwtech.o2o.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with the same pull-to-refresh and load-more as XListView: one header of its
 * own at flat position 0 and one load-more footer, added with the adapter.
 */
public class XExpandableListView extends ExpandableListView {

	private final PullController mController;

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = new PullController(this);
		// Calls super's setter, because this class's override only stores the caller's listener.
		super.setOnScrollListener(mController);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The footer goes in before the adapter, so it comes after any footer the caller added
		// earlier.
		mController.addFooter();
		super.setAdapter(adapter);
	}

	/** The caller's listener still gets every scroll event. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list's real listener stays the controller, which forwards every event to l.
		mController.mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mController.onTouchEvent(ev);
		// The controller only watches the event, so the list still scrolls on every event.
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

	/** Same two calls as XListView's listener. */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}

package com.android.xwtech.o2o.widget.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh and load-more shared by XListView and XExpandableListView. It adds one header of
 * its own at position 0, whose height follows the finger, and one footer, added once with the
 * adapter. Both are non-selectable, so they never reach onItemClick.
 */
class PullController implements AbsListView.OnScrollListener, View.OnClickListener {

	// The header grows by the drag distance divided by this, so the pull feels heavy.
	private final static float OFFSET_RATIO = 1.8f;

	private final ListView mList;

	// Header height past which a release starts the refresh; also its height while refreshing.
	private final int mRefreshHeight;

	private final LinearLayout mHeaderContent;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;

	private final LinearLayout mFooterView;
	private final TextView mFooterHint;
	/**
	 * Guards against adding the footer a second time when setAdapter is called again.
	 */
	private boolean mFooterAdded;

	XListView.IXListViewListener mListener;
	AbsListView.OnScrollListener mScrollListener;

	boolean mEnablePullRefresh = true;
	boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	/**
	 * -1 means no finger is being tracked; UP and CANCEL set it back to -1.
	 */
	private float mLastY = -1;
	/**
	 * onScroll starts a load only while this state is a fling.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	PullController(ListView list) {
		mList = list;
		Context context = list.getContext();
		float density = context.getResources().getDisplayMetrics().density;
		// 60dp, so on a density-2 screen the threshold is 120px.
		mRefreshHeight = (int) (60 * density);

		// The outer layout wraps its content, whose height is set directly: 0 hides the header.
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mHeaderContent.setPadding(0, 0, 0, (int) (10 * density));
		mHeaderHint = newText(context, "下拉刷新");
		mHeaderTime = newText(context, "");
		mHeaderTime.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		// Height 0 at the start, so the header stays hidden until it is pulled.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added with no data and not selectable, so it takes list position 0 without ever reaching
		// a click handler.
		list.addHeaderView(header, null, false);

		// The footer's text is GONE while load-more is off, so the footer then takes no room.
		mFooterView = new LinearLayout(context);
		mFooterHint = newText(context, "查看更多");
		int padding = (int) (15 * density);
		mFooterHint.setPadding(0, padding, 0, padding);
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(this);
		// The footer is only built here; addFooter puts it in the list together with the adapter.
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private static TextView newText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	/** Adds the footer after any footer the caller added before setAdapter. */
	void addFooter() {
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Done before super.setAdapter, because before API 19 a footer cannot be added once an
			// adapter is set.
			mList.addFooterView(mFooterView, null, false);
		}
	}

	void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Turning load-more off does not cancel a load that is running; stopLoadMore still resets
		// that load.
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	void stopRefresh() {
		// With no refresh running, a header that is partly pulled is left as it is.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			updateHeaderHeight(0);
		}
	}

	void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void updateHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights clamp to 0, so dragging back past the top just hides the header.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderHint.setText("正在刷新...");
		} else {
			mHeaderHint.setText(height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void startLoadMore() {
		// Both checks keep onLoadMore from firing twice before stopLoadMore is called.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterHint.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private boolean isAtEnd() {
		// getCount includes the header and footer, so this is true once the footer row is in view.
		return mList.getLastVisiblePosition() >= mList.getCount() - 1;
	}

	/** Called from the list's onTouchEvent before the list handles the event itself. */
	void onTouchEvent(MotionEvent ev) {
		// A child may have taken the DOWN, so the first MOVE can arrive without one.
		if (mLastY == -1) {
			// Without this, the first delta would be measured from -1 and jump by the whole screen
			// height.
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = getHeaderHeight();
			// height > 0 lets an upward drag shrink a header that is already showing.
			if (mEnablePullRefresh && mList.getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// A ratio of 1.8 means a 108px finger move adds 60px to the header.
				updateHeaderHeight(height + (int) (deltaY / OFFSET_RATIO));
				// Pins the list to the top while the header grows, so the rows do not scroll
				// instead.
				mList.setSelection(0);
			} else if (deltaY < 0 && height == 0 && isAtEnd()) {
				// Pulling up at the end of the list.
				startLoadMore();
			}
			break;
		default:
			// UP or CANCEL: a release past the threshold starts the refresh; the header then
			// stays at the threshold height until stopRefresh.
			mLastY = -1;
			// A release while the header is hidden changes nothing.
			if (getHeaderHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mRefreshHeight) {
					mPullRefreshing = true;
					updateHeaderHeight(mRefreshHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					// During a refresh, a drag only changes the height shown; on release it snaps
					// back to the threshold.
					updateHeaderHeight(mPullRefreshing ? mRefreshHeight : 0);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tap on the footer.
		startLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Remembered so that onScroll can tell a fling from a drag.
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A fling that reaches the end loads the next page.
		if (mScrollState == SCROLL_STATE_FLING && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// first + visible >= total means the last row, the footer, is on screen.
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}

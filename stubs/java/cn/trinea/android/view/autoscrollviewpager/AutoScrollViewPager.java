// Stand-in for the Trinea library view cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager (library not
// available here): a support ViewPager that, once started, moves to the next page (wrapping to 0) every interval.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

	private long mInterval = 1500;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mScroll = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 0) {
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			// Reposts itself for good; unlike the library view, a touch does not pause the
			// scrolling.
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void startAutoScroll() {
		mHandler.removeCallbacks(mScroll);
		mHandler.postDelayed(mScroll, mInterval);
	}
}

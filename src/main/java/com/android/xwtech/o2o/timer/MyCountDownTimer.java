package com.android.xwtech.o2o.timer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class MyCountDownTimer {
	
	private final long mMillisInFuture;

	private final long mCountdownInterval;

	private long mStopTimeInFuture;

	private static final int MSG = 1;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to {@link #start()} until the
	 *            countdown is done and {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)} callbacks.
	 */
	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}
	
	/**
	 * Cancel the countdown.
	 */
	public final void cancel() {
		mHandler.removeMessages(MSG);
	}

	/**
	 * Start the countdown.
	 */
	public synchronized final MyCountDownTimer start() {
		if (mMillisInFuture <= 0) {
			onFinish();
		} else {
			// Fixes the end time against elapsedRealtime, which keeps counting through sleep and
			// ignores wall-clock changes.
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
		}
		
		return this;
	}
	
	public synchronized final void reStart() {
		// Keeps the end time from the last start, so a countdown resumed after cancel finishes at
		// the original moment, or at once if it has passed.
		if (mMillisInFuture <= 0) {
			onFinish();
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
		}
	}
	
	/**
	 * Callback fired on regular interval.
	 * @param millisUntilFinished The amount of time until finished.
	 */
	public abstract void onTick(long millisUntilFinished);
	
	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();
	
	/**
	 * 发消息给UI线程进行更新
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (MyCountDownTimer.this) {
				// Worked from the fixed end time, not counted ticks, so late messages do not push
				// the finish back.
				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					// no tick, just delay until done
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					// Taken before onTick so the next delay subtracts the time onTick spent,
					// keeping ticks on the interval grid.
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to execute
					long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0) delay += mCountdownInterval;

					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}

/*
 * Calls onRefresh about once a second until stopped. A new background thread loops while the
 * running flag is set, posting a message each second to a Handler, which then calls onRefresh on
 * the looper of the thread that built this object.
 */
package com.android.xwtech.o2o.timer;

import android.os.Handler;
import android.os.Message;

public abstract class CountDownThread {
	
	private boolean running = false;
	private final static int MSG = 1119;
	
	public CountDownThread() {
		this.running = false;
	}
	
	public final synchronized void start() {
		
		running = true;
			
		Thread downThread = new Thread() {
			
			@Override
			public void run() {
				while (running) {
					
					mHandler.sendEmptyMessage(MSG);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		downThread.start();
	}
	
	public final void stop() {
		running = false;
		// Clearing the flag ends the loop after its current sleep, and removing queued messages
		// drops refreshes not yet delivered.
		mHandler.removeMessages(MSG);
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			onRefresh();
		}
    	
    };
    
    public abstract void onRefresh();
}

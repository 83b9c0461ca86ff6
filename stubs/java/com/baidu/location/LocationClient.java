// Stand-in for the Baidu location SDK client com.baidu.location.LocationClient (SDK not available here): answers with
// Android's own LocationManager last known location (GPS, then network) as TypeGpsLocation, else TypeCriteriaException.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	/** A requestLocation() is answered this long after the call (at most one pending). */
	private static final long REQUEST_DELAY = 1000;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			if (mOption.mScanSpan > 0) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
			deliver();
		}
	};

	private final Runnable mRequest = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/** Answers at once (on the main looper), then every scan span while started. */
	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.post(mScan);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mRequest);
	}

	/** One more answer shortly; ignored unless started. */
	public void requestLocation() {
		if (!mStarted) {
			return;
		}
		mHandler.removeCallbacks(mRequest);
		mHandler.postDelayed(mRequest, REQUEST_DELAY);
	}

	private void deliver() {
		BDLocation location = readLocation();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation readLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location last;
		try {
			last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null) {
				last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) { // no location permission: the real SDK reports a failure type too
			last = null;
		}
		if (last == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
		}
		// A network fix is labelled GPS here and keeps Android's WGS84 coordinates, while the real
		// SDK reports 161 for it and converts to the coorType set.
		return new BDLocation(BDLocation.TypeGpsLocation, last.getLatitude(), last.getLongitude());
	}
}

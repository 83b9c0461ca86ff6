// Stand-in for the Baidu location SDK listener com.baidu.location.BDLocationListener (SDK not available here).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

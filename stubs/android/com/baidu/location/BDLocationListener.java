/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener): the two
 * callbacks the app implements. LocationClient calls onReceiveLocation with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}

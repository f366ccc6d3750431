/*
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption): the
 * setters the app calls. The mode picks the Android location provider, the scan span is the
 * interval of the updates, and the city is looked up only when the address is asked for. The
 * other settings change nothing here.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** network positioning only */
		Battery_Saving
	}

	LocationMode locationMode = LocationMode.Battery_Saving;
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setAddrType(String addrType) {
	}

	public void disableCache(boolean disable) {
	}

	/**
	 * Ignored; Baidu's SDK converts fixes to this coordinate type.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}

/*
 * Stand-in for a Baidu location fix (com.baidu.location.BDLocation): latitude and longitude of the
 * device's fix from Android's LocationManager (as the device gives them, not converted to Baidu's
 * coordinates) and the city android.location.Geocoder names for it (null when it names none).
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}

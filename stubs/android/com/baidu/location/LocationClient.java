/*
 * Stand-in for the Baidu location client (com.baidu.location.LocationClient): the members the app
 * calls. start() asks Android's LocationManager for updates from the provider the option's mode
 * names, every scan span milliseconds; requestLocation() hands on the provider's last known fix
 * at once. Each fix goes to the registered listeners on the main thread, with the city that
 * android.location.Geocoder (the field mGeocoder) names for it when the option asks for the
 * address. A Robolectric test sets the device's location with ShadowLocationManager and the
 * city with shadowOf(mGeocoder).setFromLocation(...).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private LocationManager mLocationManager;
	private Geocoder mGeocoder;
	private LocationClientOption mOption = new LocationClientOption();
	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted = false;

	private LocationListener mFixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context, Locale.getDefault());
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			// A scan span under 1000 ms, including 0, still gives repeated updates here; Baidu's
			// SDK then locates only once.
			mLocationManager.requestLocationUpdates(provider(), mOption.scanSpan, 0, mFixListener,
					Looper.getMainLooper());
			mStarted = true;
		}
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		if (mStarted) {
			Location location = mLocationManager.getLastKnownLocation(provider());
			if (location != null) {
				deliver(location);
			}
		}
	}

	public void stop() {
		if (mStarted) {
			mLocationManager.removeUpdates(mFixListener);
			mStarted = false;
		}
	}

	private String provider() {
		// Battery_Saving, the only mode the app sets, locates by network.
		return LocationManager.NETWORK_PROVIDER;
	}

	private void deliver(Location location) {
		String city = null;
		if (mOption.isNeedAddress) {
			try {
				List<Address> addresses = mGeocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					city = addresses.get(0).getLocality();
				}
			} catch (IOException e) {
				// no city for this fix
			}
		}
		BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(), city);
		// A listener may stop the client while it is told (the app's listeners do).
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}

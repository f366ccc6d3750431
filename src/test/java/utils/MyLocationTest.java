/*
 * Checks that a network fix simulated on the shadow LocationManager reaches MyLocation's listener
 * with the geocoded city as given. The same fix is saved through BizData with the city name
 * shortened and the coordinates kept as text.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import bean.BdLocalItem;

import business.BizData;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void aFixIsHandedOnAndSavedWithItsCityWithoutTheSuffix() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener hand the location out.
		final BDLocation[] received = new BDLocation[1];
		MyLocation myLocation = new MyLocation(activity);
		myLocation.setLocFinishListener(new MyLocation.OnLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				received[0] = location;
			}
		});
		Address address = new Address(Locale.CHINA);
		address.setLocality("北京市");
		// The location client's private geocoder is shadowed to answer with this single address.
		shadowOf((Geocoder) ReflectionHelpers.getField(myLocation.mLocationClient, "mGeocoder")).setFromLocation(Arrays.asList(address));

		// Started before the fix is simulated, so the client is listening when it arrives.
		myLocation.mLocationClient.start();
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix(39.9, 116.4));
		// Runs the queued callbacks that carry the fix to the listener.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("北京市", received[0].getCity());
		BdLocalItem saved = new Gson().fromJson(BizData.getBdLocalItem(activity), BdLocalItem.class);
		// The saved name drops the trailing "市", while the listener still got "北京市".
		assertEquals("北京", saved.city_name);
		// Coordinates are saved as strings, so 39.9 is stored as "39.9".
		assertEquals("39.9", saved.Latitude);
		assertEquals("116.4", saved.Longitude);
	}
}

/*
 * Wraps a Baidu LocationClient that asks for battery-saving, bd09ll coordinate fixes with address
 * details every 3000 ms. The constructor only configures the client and registers the inner
 * listener; nothing in this class calls start on it. Each fix goes first to the OnLocationListener
 * set through setLocFinishListener, and is then saved as JSON through BizData.setBdLocalItem.
 * stopLocation unregisters the listener, stops the client and clears the field, so later calls do
 * nothing and this instance cannot be reused.
 */
package utils;

import android.app.Activity;
import android.text.TextUtils;

import bean.BdLocalItem;

import business.BizData;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;

public class MyLocation  {
	private Activity activity;
	public LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	
	
	private OnLocationListener mOnLocFinishListener;
	
	
	public interface  OnLocationListener {
		public void onReceiveLocation(BDLocation location);
		
	}
	

	public MyLocation(Activity context) {
		this.activity = context;
		initBaiduLocation();
	}

	/**
	 * 初始化百度地图
	 */
	private void initBaiduLocation() {
		mMyLocationListener = new MyLocationListener();
		mLocationClient = new LocationClient(activity);
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption _Option = new LocationClientOption();
		_Option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); // 设置定位模式——低功耗
		_Option.setAddrType("all"); // 是否获取地址信息
		_Option.disableCache(false); // 启用缓存定位
		_Option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 3000 ms requests repeated fixes about every three seconds rather than a
		// single one.
		_Option.setScanSpan(3000);
		_Option.setNeedDeviceDirect(false);
		_Option.setIsNeedAddress(true);
		mLocationClient.setLocOption(_Option);
	}
	
	public void stopLocation(){
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * 获取定位
	 */
	public class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// Without a registered callback the fix is dropped entirely, including the local save.
			if(mOnLocFinishListener != null){
				mOnLocFinishListener.onReceiveLocation(location);

				// 接收定位信息，并保存到本地
				BdLocalItem _Item = new BdLocalItem();
				// Coordinates are stored as strings by concatenating with an empty string.
				_Item.Longitude = location.getLongitude() + "";
				_Item.Latitude = location.getLatitude() + "";
				String _TempCityName = location.getCity();
				// The city name is stored only when it ends with the suffix character in the
				// literal, with that last character removed. Otherwise city_name keeps its
				// default.
				if (!TextUtils.isEmpty(_TempCityName) && _TempCityName.endsWith("\u5e02")) {
					_TempCityName = _TempCityName.substring(0,
							_TempCityName.length() - 1);
					_Item.city_name = _TempCityName;
				}
				Gson _Gson = new Gson();
				String _Json = _Gson.toJson(_Item);
				BizData.setBdLocalItem(activity, _Json);
			}
		}


		@Override
		public void onReceivePoi(BDLocation arg0) {
		}

	}

	public OnLocationListener getLocFinishListener() {
		return mOnLocFinishListener;
	}

	public void setLocFinishListener(OnLocationListener mOnLocFinishListener) {
		this.mOnLocFinishListener = mOnLocFinishListener;
	}
	
	

}

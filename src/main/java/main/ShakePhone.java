/*
 * Detects a shake from accelerometer readings and, while the owner is flagged as showing, vibrates
 * and notifies the ShakePhoneFinish callback. initShakeSensor must run first, since it fetches the
 * vibrator the listener uses, and destory unregisters the listener again.
 */
package main;

import Interface.ShakePhoneFinish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class ShakePhone {
	
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private ShakePhoneFinish shakeFinish;
	private Activity activity;
	
	/**
	 * Callers can clear this to ignore readings without unregistering the sensor.
	 */
	public boolean activityIsShow = true; // 当前Activity是否处于开启状态
	
	public ShakePhone(Activity myActivity, ShakePhoneFinish shake_finish){
		activity = myActivity;
		shakeFinish = shake_finish;
	}
	
	@SuppressLint("InlinedApi")
	public void initShakeSensor() {
		sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		sensorManager.registerListener(
				sensorEventListener, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
				SensorManager.SENSOR_DELAY_UI);
		/**SensorManager.SENSOR_DELAY_UI  是个频率*/
	}
	
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (activityIsShow){
				float[] values = event.values;
				float x = values[0];
				float y = values[1];
				float z = values[2];
				// Threshold in m/s² per axis, roughly twice gravity, and any single axis above it
				// counts. Every reading over it vibrates and notifies again, so one shake can fire
				// several times.
				int medumValue = 19;
				if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
						|| Math.abs(z) > medumValue) {
					vibrator.vibrate(300);
					shakeFinish.finished();
				}
			}
		}
		/** 传感器精度变化时调用 */
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	/** 停止摇晃 */
	public void destory(){
		// Does nothing if initShakeSensor was never called.
		if (sensorManager != null){
			sensorManager.unregisterListener(sensorEventListener);
		}
	}
}

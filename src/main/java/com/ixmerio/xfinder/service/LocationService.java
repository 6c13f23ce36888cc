/*
 * Keeps the device's latest location in a public Position and announces each update. onCreate
 * registers the service in MyApplication.locationService and requests updates from whichever of
 * the GPS and network providers exist. Every fix goes through updatePosition, which copies
 * latitude, longitude, time and accuracy and then sends ACTION_LOCATION_CHANGE, limited to this
 * app's package. setShow switches between a 5-second and a 60-second minimum interval by
 * registering the listener again.
 */
package com.ixmerio.xfinder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.map.Position;

/**
 * 手机定位服务：从GPS和网络定位获取当前位置，保存在position中，并广播位置变化
 */
public class LocationService extends Service {
	public static final String Tag = "LocationService";
	public static final String ACTION_LOCATION_CHANGE = "com.ixmerio.locationchage";

	public Position position = new Position();

	private LocationManager locationManager;
	private Context context;
	// 地图显示我的位置时更新较快
	private boolean show = false;

	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updatePosition(location);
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

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast context defaults to the service itself; setContext can replace it.
		context = this;
		MyApplication.locationService = this;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		requestUpdates();
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(listener);
		// The global reference is cleared only while it still points at this instance, so a
		// reference set by another instance is left alone.
		if (MyApplication.locationService == this) {
			MyApplication.locationService = null;
		}
		super.onDestroy();
	}

	private void requestUpdates() {
		// Removing first leaves the listener registered only with the new interval when
		// requestUpdates is called again.
		locationManager.removeUpdates(listener);
		// Example: show true gives 5000 ms and false gives 60000 ms. The minimum distance is 0, so
		// only time limits how often updates arrive.
		long minTime = show ? 5 * 1000 : 60 * 1000;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			// Providers absent from the device are skipped, because requesting updates from an
			// unknown provider throws.
			if (locationManager.getAllProviders().contains(provider)) {
				locationManager.requestLocationUpdates(provider, minTime, 0, listener);
			}
		}
	}

	private void updatePosition(Location location) {
		position.latitude = location.getLatitude();
		position.longtitude = location.getLongitude();
		position.receiveTime = location.getTime();
		MyApplication.accuracy = location.getAccuracy();
		Log.d(Tag, "location " + position.latitude + "," + position.longtitude);

		Intent intent = new Intent(ACTION_LOCATION_CHANGE);
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		context.sendBroadcast(intent);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isGpsAvailable() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkAvailable() {
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public void setShow(boolean show) {
		// Only a real change registers the listener again, so repeated calls with the same value
		// do nothing.
		if (this.show != show) {
			this.show = show;
			requestUpdates();
		}
	}
}

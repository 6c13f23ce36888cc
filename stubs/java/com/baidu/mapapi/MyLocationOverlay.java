// Stand-in for the Baidu map SDK's MyLocationOverlay (outside code): shows the device's own
// position, taken from Android's LocationManager, as a dot on the map.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay {
	private final Context context;
	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> firstFix = new ArrayList<Runnable>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location location;
	private boolean myLocationEnabled;
	private boolean compassEnabled;

	private final android.location.LocationListener listener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			setLocation(l);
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

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest fix this overlay knows, or the newest last known location; null if none. */
	public GeoPoint getMyLocation() {
		Location l = location;
		if (l == null) {
			l = lastKnown();
		}
		return l == null ? null : new GeoPoint((int) Math.round(l.getLatitude() * 1E6), (int) Math.round(l.getLongitude() * 1E6));
	}

	private Location lastKnown() {
		LocationManager lm = manager();
		Location best = null;
		if (lm == null) {
			return null;
		}
		for (String provider : lm.getAllProviders()) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				Log.w("MyLocationOverlay", "no location permission for " + provider);
			}
		}
		return best;
	}

	/** Runs the task on the main thread as soon as a position is known (at once if it already is). */
	public boolean runOnFirstFix(Runnable task) {
		if (getMyLocation() != null) {
			handler.post(task);
			return true;
		}
		synchronized (firstFix) {
			firstFix.add(task);
		}
		return false;
	}

	private void setLocation(Location l) {
		location = l;
		List<Runnable> tasks;
		synchronized (firstFix) {
			tasks = new ArrayList<Runnable>(firstFix);
			firstFix.clear();
		}
		for (Runnable task : tasks) {
			handler.post(task);
		}
		mapView.postInvalidate();
	}

	public boolean enableMyLocation() {
		if (myLocationEnabled) {
			return true;
		}
		LocationManager lm = manager();
		if (lm == null) {
			return false;
		}
		for (String provider : lm.getAllProviders()) {
			try {
				lm.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
				myLocationEnabled = true;
			} catch (SecurityException | IllegalArgumentException e) {
				Log.w("MyLocationOverlay", "cannot listen to " + provider + ": " + e);
			}
		}
		Location l = lastKnown();
		if (l != null) {
			setLocation(l);
		}
		return myLocationEnabled;
	}

	public void disableMyLocation() {
		LocationManager lm = manager();
		if (lm != null) {
			lm.removeUpdates(listener);
		}
		myLocationEnabled = false;
	}

	/**
	 * Only a flag is set and no compass is ever drawn, whereas the real overlay draws a compass on
	 * the map while it is enabled.
	 */
	public boolean enableCompass() {
		compassEnabled = true;
		return true;
	}

	public void disableCompass() {
		compassEnabled = false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!myLocationEnabled || location == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(getMyLocation(), null);
		float accuracy = mapView.getProjection().metersToEquatorPixels(location.getAccuracy())
				/ (float) Math.cos(Math.toRadians(location.getLatitude()));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x304A90E2);
		canvas.drawCircle(p.x, p.y, Math.max(accuracy, 10f), paint);
		paint.setColor(0xFF1E6FD9);
		canvas.drawCircle(p.x, p.y, 7f, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2f);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(p.x, p.y, 7f, paint);
	}
}

// Stand-in for the Baidu map SDK's Projection (outside code): Web Mercator conversion between
// GeoPoints and the pixels of a MapView for its current centre and zoom level.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	static final int TILE_SIZE = 256;
	static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;
	private static final double MAX_LAT = 85.05112878;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double worldSize(int zoom) {
		return TILE_SIZE * Math.pow(2, zoom);
	}

	static double worldX(int lngE6, int zoom) {
		return (lngE6 / 1E6 + 180.0) / 360.0 * worldSize(zoom);
	}

	static double worldY(int latE6, int zoom) {
		double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, latE6 / 1E6));
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom);
	}

	static int lngE6(double worldX, int zoom) {
		return (int) Math.round((worldX / worldSize(zoom) * 360.0 - 180.0) * 1E6);
	}

	static int latE6(double worldY, int zoom) {
		double n = Math.PI - 2 * Math.PI * worldY / worldSize(zoom);
		return (int) Math.round(Math.toDegrees(Math.atan(Math.sinh(n))) * 1E6);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		int zoom = mapView.getZoomLevel();
		GeoPoint c = mapView.getMapCenter();
		out.x = (int) Math.round(worldX(in.getLongitudeE6(), zoom) - worldX(c.getLongitudeE6(), zoom) + mapView.viewWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6(), zoom) - worldY(c.getLatitudeE6(), zoom) + mapView.viewHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		int zoom = mapView.getZoomLevel();
		GeoPoint c = mapView.getMapCenter();
		double wx = worldX(c.getLongitudeE6(), zoom) + x - mapView.viewWidth() / 2.0;
		double wy = worldY(c.getLatitudeE6(), zoom) + y - mapView.viewHeight() / 2.0;
		return new GeoPoint(latE6(wy, zoom), lngE6(wx, zoom));
	}

	/** Pixels that the given distance spans at the equator at the current zoom level. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize(mapView.getZoomLevel()) / EARTH_CIRCUMFERENCE);
	}
}

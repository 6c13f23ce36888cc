// Stand-in for the Baidu map SDK's MapController (outside code): moves and zooms its MapView.
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	/** Moves to the point at once; the stand-in has no animation. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoom) {
		mapView.moveTo(mapView.getMapCenter(), zoom);
		return mapView.getZoomLevel();
	}

	public boolean zoomIn() {
		int before = mapView.getZoomLevel();
		return setZoom(before + 1) != before;
	}

	public boolean zoomOut() {
		int before = mapView.getZoomLevel();
		return setZoom(before - 1) != before;
	}

	/** Picks the closest zoom level at which the given spans (degrees times 1E6) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		GeoPoint c = mapView.getMapCenter();
		int zoom = MapView.MAX_ZOOM;
		for (; zoom > MapView.MIN_ZOOM; zoom--) {
			double w = Math.abs(Projection.worldX(c.getLongitudeE6() + lngSpanE6 / 2, zoom)
					- Projection.worldX(c.getLongitudeE6() - lngSpanE6 / 2, zoom));
			double h = Math.abs(Projection.worldY(c.getLatitudeE6() + latSpanE6 / 2, zoom)
					- Projection.worldY(c.getLatitudeE6() - latSpanE6 / 2, zoom));
			if (w <= mapView.viewWidth() && h <= mapView.viewHeight()) {
				break;
			}
		}
		mapView.moveTo(c, zoom);
	}
}

/*
 * Draws a geofence on a Baidu map as a filled, outlined rectangle or circle. Both getInstance
 * methods return one shared overlay, creating it on first use and otherwise overwriting its shape
 * fields. Every caller therefore holds the same object, and the last call decides what draw shows.
 */
package com.ixmerio.app.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

public class FenceOverlay extends Overlay {

	GeoPoint leftBottom;
	GeoPoint rightTop;
	GeoPoint center;
	private double radius;
	private static FenceOverlay instance;
	/**
	 * 1 draws the rectangle from leftBottom and rightTop, 2 the circle from center and radius; the
	 * other shape's fields keep their old values.
	 */
	private int type;

	private FenceOverlay(GeoPoint leftbottom, GeoPoint rightTrop) {
		this.leftBottom = leftbottom;
		this.rightTop = rightTrop;
		type = 1;
	}

	private FenceOverlay(GeoPoint center, double radius) {
		this.center = center;
		this.radius = radius;
		type = 2;
	}

	public static FenceOverlay getInstance(GeoPoint leftbottom, GeoPoint rightTrop) {
		if (instance == null) {
			instance = new FenceOverlay(leftbottom, rightTrop);
		} else {
			instance.leftBottom = leftbottom;
			instance.rightTop = rightTrop;
			instance.type=1;
		}
		return instance;
	}

	public static FenceOverlay getInstance(GeoPoint center, double radius) {
		if (instance == null) {
			instance = new FenceOverlay(center, radius);
		} else {
			instance.center = center;
			instance.radius = radius;
			instance.type=2;
		}
		return instance;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		Projection projection = mapView.getProjection();
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.RED);
		mPaint.setAlpha(80);
		if(type==1){
			Point p1 = projection.toPixels(this.leftBottom, null);
			Point p2 = projection.toPixels(this.rightTop, null);
			// Screen y grows downward, so rightTop gives the top edge and leftBottom gives the
			// bottom edge.
			RectF mDrawRect = new RectF(p1.x, p2.y, p2.x, p1.y);
			canvas.drawRect(mDrawRect, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0x80f38900);
			mPaint.setStrokeWidth(2);
			// The outline is inset by 1 px, so the 2 px stroke, centred on its path, ends on the
			// fill's edge.
			canvas.drawRect(mDrawRect.left+1f, mDrawRect.top+1f, mDrawRect.right-1f, mDrawRect.bottom-1f, mPaint);
		}else if(type==2){
			Point center=projection.toPixels(this.center, null);
			// getLatitudeE6 is in millionths of a degree, hence the division by 1E6; radius is in
			// meters.
			float r=metersToRadius((float) radius, mapView, this.center.getLatitudeE6()/1E6);
			canvas.drawCircle(center.x, center.y, r, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0x80f38900);
			mPaint.setStrokeWidth(2);
			canvas.drawCircle(center.x, center.y, r+1f, mPaint);
		}
		
	}
	public static int metersToRadius(float meters, MapView map, double latitude) {
        // Converts meters to pixels at the equator, then divides by the cosine of the latitude to
        // scale the result up away from the equator: 100 px at the equator becomes 200 px at
        // latitude 60. The cast truncates the result.
        return (int) (map.getProjection().metersToEquatorPixels(meters) / Math.cos(Math.toRadians(latitude)));
    }

}

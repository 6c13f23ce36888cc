/*
 * Draws a marker bitmap at a geographic point on a Baidu map and lets the user drag it. draw and
 * isPress both place the bitmap with its bottom-center on the point's screen pixel, so the hit box
 * matches what is drawn. onTouchEvent starts a drag only when the down lands inside that box, then
 * moves the point to the finger on later moves. getGeoPoint returns the current point.
 */
package com.ixmerio.xfinder.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.tordalia.woxingtong.R;

public class PositionOverlay extends Overlay{
	private GeoPoint point;
	private Bitmap bmp;//图片
	private int width;
	private int height;
	private boolean isMoving = false;
	private int mLastMotionX;
    private int mLastMotionY;
    /**
     * All instances share this value. It is compared with the change since the previous move
     * event, not since the down, so steps of 5 px or less never move the marker.
     */
    private static int touchSlop = 5;
	public PositionOverlay(GeoPoint point,Context context){
		this.point = point;
		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_61);
		width = bmp.getWidth();
		height = bmp.getHeight();
	}
	
	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		super.draw(canvas, mapView, shadow, when);
		Point screenPoint = new Point();
		mapView.getProjection().toPixels(point, screenPoint);
		// Example: a 40x60 bitmap whose point is at screen (100,200) is drawn with its top-left at
		// (80,140).
		float x = screenPoint.x - width/2, y = screenPoint.y-height;
		canvas.drawBitmap(bmp, x,y, null);
		return true;
	}
	
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		int action = e.getAction();   
        int x = (int) e.getX();   
        int y = (int) e.getY();         
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        	mLastMotionX = x;
            mLastMotionY = y;
            isMoving = isPress(mapView, e);
            break;
        case MotionEvent.ACTION_MOVE:
        	if (isMoving){
        		float dx =x -mLastMotionX;
        		float dy = y- mLastMotionY;
				if(Math.abs(dx)>touchSlop || Math.abs(dy) >touchSlop){
					GeoPoint g = mapView.getProjection().fromPixels(x,y);
					point = g;
        		}
			}
			mLastMotionX = x;
            mLastMotionY = y;
			break;
        case MotionEvent.ACTION_UP:
        	isMoving = false;
			break;
        case MotionEvent.ACTION_CANCEL:
        	isMoving = false;
			break;
		default:
			break;
		}
		// True only while a drag is in progress, including on the down that starts it; up and
		// cancel return false.
		return isMoving;
	}
	
	private boolean isPress(MapView mapView, MotionEvent event) { 
		RectF localRectF = new RectF();
		Point movingPoint = new Point();
		mapView.getProjection().toPixels(this.point, movingPoint);
		float x = movingPoint.x - width/2, y = movingPoint.y-height;
		localRectF.set(x,y,x+width,y+height);
		float touchX = event.getX();
		float touchY = event.getY();
		return localRectF.contains(touchX, touchY);
	}
	
	public GeoPoint getGeoPoint(){
		return point;
	}
}

/*
 * Extends the Baidu map view with callbacks for touch down, touch up and a delayed event after a
 * drag, and with notice of zoom changes. Each constructor starts a DelayThread that wakes every
 * 100 ms. On each wake it compares the zoom level with the last level it saw and sends a message
 * with what 2 to handler when they differ. It also counts ticks once onTouchEvent arms it after a
 * drag of more than 20 px, and fires the delayed listener after delaySearch ticks. The thread runs
 * until killThread clears bActive.
 */
package com.ixmerio.xfinder.map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.MapView;

public class MyMapView extends MapView{
	DelayThread dt= new DelayThread();
	/**
	 * Number of 100 ms ticks before the delayed callback fires; the default 15 gives about 1.5 s
	 * after the finger lifts.
	 */
	public int delaySearch =15;
	/**
	 * Last zoom level the thread saw. The first two constructors leave it at 0, so the first poll
	 * sends a message unless the level is 0.
	 */
	int zoom = 0;
	public Handler handler = null;
	public boolean bActive = true;
	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dt.start();
	}
	public MyMapView(Context context, AttributeSet attrs, int arg2){
		super(context, attrs,arg2);
		dt.start();
	}
	public MyMapView(Context context, String apiKey) {
		super(context);
		zoom = this.getZoomLevel();
		dt.start();
	}
	float lastX,lastY;
	long lastTime;
	@Override
	public boolean onTouchEvent(MotionEvent event){
		float x = event.getX();
		float y = event.getY();
		long nowTime = System.currentTimeMillis();
		if(event.getAction()== MotionEvent.ACTION_DOWN){
			performDown(nowTime);
			lastX = x;
			lastY = y;
			// A new touch stops any countdown still pending.
			dt.go = false;
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			performUp(nowTime);
			// Only a drag of more than 20 px on either axis from the down point arms the
			// countdown. For example, down at (100,100) and up at (130,105) arms it; a tap does
			// not.
			if(Math.abs(x-lastX)>20
					|| Math.abs(y-lastY)>20){
				dt.go = true;
				dt.i = 0;
			}
			lastTime = nowTime;
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
		}
		return super.onTouchEvent(event);
	}
	public void cancelDelayTouch(){
		dt.go = false;
		dt.i = 0;
	}
	class DelayThread extends Thread{
		public int i = 0;
		public boolean go = false;
		public void run() {
			while(bActive){
				//每100毫秒查询一次zoom值，变化时通知handler
				if(zoom != getZoomLevel()){
					zoom = getZoomLevel();
					Message msg = new Message();
					msg.what = 2;
					if(handler != null){
						handler.sendMessage(msg);
					}
				}
				try {
					Thread.sleep(100);
					if(go){
						i=i+1;
						if(i==delaySearch){
							// This runs on the worker thread, not the UI thread, so a listener
							// that touches views has to post back to the UI thread.
							performDelayUp();
							go = false;
							i = 0;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}		

		
	}
	public interface OnDelayTouchUpListener {
		void onClick(View v);
		}
	
	public interface OnTouchDownListener {
		void onClick(View v, long Time);
	}
	private OnTouchDownListener onTouchDownListener;
	public void setOnTouchDownListener(OnTouchDownListener l) {
		onTouchDownListener = l;
	}

	public boolean performDown(long time) {

		if (onTouchDownListener != null) {
			onTouchDownListener.onClick(this,time);
			return true;
		} else {
			return false;
		}
	}
	
	public interface OnTouchUpListener {
		void onClick(View v, long Time);
	}
	private OnTouchUpListener onTouchUpListener;
	public void setOnTouchUpListener(OnTouchUpListener l) {
		onTouchUpListener = l;
	}

	public boolean performUp(long time) {

		if (onTouchUpListener != null) {
			onTouchUpListener.onClick(this,time);
			return true;
		} else {
			return false;
		}
	}
	
	private OnDelayTouchUpListener onDelayTouchUpListener;
	public void setOnDelayTouchUpListener(OnDelayTouchUpListener l) {
		onDelayTouchUpListener = l;
	}

	public boolean performDelayUp() {

		if (onDelayTouchUpListener != null) {
			onDelayTouchUpListener.onClick(this);
			return true;
		} else {
			return false;
		}
	}
	public void killThread(){
		// The loop stops at its next check, up to about 100 ms later. A Java thread cannot be
		// started again once it ends.
		bActive = false;
	}
}

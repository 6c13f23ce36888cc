/*
 * Loads three car icons from the app resources into static fields on the first getInstance call,
 * and hands them out through static getters that any Mark can share.
 */
package com.ixmerio.xfinder.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixmerio.xfinder.MyApplication;
import com.tordalia.woxingtong.R;

public class MarkBitmap {
	private static MarkBitmap instance = null;
	

	
	private static Bitmap car_outline;
	private static Bitmap car_static;
	private static Bitmap car_move;
	
	
	private MarkBitmap(){
		
	}
	 /**
     * 获取实例
     */
    public static MarkBitmap getInstance(){
    	// Decoding happens only on this first call, which needs MyApplication.res to be set
    	// already.
    	if(null == instance){
    		instance = new MarkBitmap();
			car_outline = BitmapFactory.decodeResource(MyApplication.res, R.drawable.car_outline);
			car_static = BitmapFactory.decodeResource(MyApplication.res, R.drawable.car);
			car_move = BitmapFactory.decodeResource(MyApplication.res, R.drawable.car1);
    	}
    	return instance;
    }

	//透明车
	public static Bitmap getCar_outline(){
		return car_outline;
	}
	//静止车
	public static Bitmap getCar_static(){
		return car_static;
	}
	//移动车
	public static Bitmap getCar_move(){
		return car_move;
	}
	
}

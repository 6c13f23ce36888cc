/*
 * Base dialog that picks its window gravity and matching animation from a position code at
 * construction, and never darkens the screen behind it. Any code other than TOP or BOTTOM falls
 * back to centre. show(int) sets a vertical offset before showing.
 */
package com.ixmerio.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.tordalia.woxingtong.R;

public class MyDialog extends Dialog {
	
	public static final int CENTER = 0;
	public static final int BOTTOM = 1;
	public static final int TOP = 2;
	
	int position;
	
	public MyDialog(Context context, int theme,int position) {
		super(context, theme);
		this.position = position;
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
        //设置显示位置
      	if(position == TOP){
      		WindowManager.LayoutParams wl = window.getAttributes();
      		wl.gravity = Gravity.TOP;
      		window.setAttributes(wl);
          	window.setWindowAnimations(R.style.MyDialogAnimationTop);
      	}else if(position == BOTTOM){
      		WindowManager.LayoutParams wl = window.getAttributes();
      		wl.gravity = Gravity.BOTTOM;
      		window.setAttributes(wl);
          	window.setWindowAnimations(R.style.MyDialogAnimationBttom);
      	}else{
      		WindowManager.LayoutParams wl = window.getAttributes();
      		wl.gravity = Gravity.CENTER;
	        window.setAttributes(wl);
	        window.setWindowAnimations(R.style.MyDialogAnimationCenter);
      	}
	}

	/**
	 * wl.y counts from the gravity edge, so for a TOP dialog show(100) places it 100 px below the
	 * top of the screen; the offset stays in the window attributes for later show() calls.
	 */
	public void show(int offset){
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.y = offset;
		window.setAttributes(wl);
		super.show();
	}
	
}

/*
 * Bar whose child view's height follows the progress value. setMaxProgrss must be called before
 * setProgress, because setProgress divides by maxProgress.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixmerio.xfinder.Utils;
import com.tordalia.woxingtong.R;

public class MyProgress extends RelativeLayout{
	View progress;
	float maxProgress;
	int height;
	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.my_progress, this);
		progress = findViewById(R.id.progress);
		height = Utils.dip2px(context, 80)*8/9;
	}
	
	public void setProgress(int pro){
		System.err.println("pro: "+pro);
		RelativeLayout.LayoutParams l= (RelativeLayout.LayoutParams) progress.getLayoutParams();
		// Full height is 8/9 of 80dp in pixels; with max 50 and pro 25, height*25 is an int
		// divided by 50f, giving half the full height.
		l.height = (int) (height*pro/maxProgress);
		progress.setLayoutParams(l);
	}
	
	public void setMaxProgrss(int max){
		this.maxProgress = max;
	}
}

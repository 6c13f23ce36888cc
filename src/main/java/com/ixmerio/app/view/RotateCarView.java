/*
 * Draws one bitmap, a car image by default, centred in a square view and rotated by a whole-degree
 * angle around the bitmap's own centre. The view's side is set to the bitmap's diagonal, so the
 * image stays inside the bounds at any angle.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

import com.tordalia.woxingtong.R;

public class RotateCarView extends View{
	private Bitmap		panpic;
	private Matrix		panRotate	= new Matrix();
	private int			degrees		= 0;
	private Resources	resources;
	private int centerX,centerY;
	
	public RotateCarView(Context context) {
		super(context);
		resources = context.getResources();
		panpic = BitmapFactory.decodeStream(resources.openRawResource(R.drawable.car));
		// The shift by one halves the size, giving the rotation pivot; for example a 30 by 40
		// bitmap pivots at 15, 20.
		centerX = panpic.getWidth() >> 1;
		centerY = panpic.getHeight() >> 1;
		setBackgroundColor(Color.TRANSPARENT);
		// Side length is the diagonal: a 30 by 40 bitmap gives sqrt(900 + 1600) = 50, so the view
		// is 50 by 50.
		int w = (int)Math.sqrt(panpic.getWidth() * panpic.getWidth() + panpic.getHeight() * panpic.getHeight());
		ViewGroup.LayoutParams lp = getLayoutParams();
		if(lp == null){
			lp = new ViewGroup.LayoutParams(w,w);
		}else{
			lp.width = w;
			lp.height = w;
		}
		setLayoutParams(lp);
	}
	
	/**
	 * Expects layout params to be set already, which the constructor does.
	 */
	public void setBitmap(Bitmap bmp){
		panpic = bmp;
		centerX = panpic.getWidth() >> 1;
		centerY = panpic.getHeight() >> 1;
		int w = (int)Math.sqrt(panpic.getWidth() * panpic.getWidth() + panpic.getHeight() * panpic.getHeight());
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = w;
		lp.height = w;
		setLayoutParams(lp);
	}
	public void setBitmap(int res){
		setBitmap(BitmapFactory.decodeStream(resources.openRawResource(res)));
	}
	/**
	 * invalidate makes onDraw run again with the new angle.
	 */
	public void setDegree(int degree){
		this.degrees = degree;
		invalidate();
	}
	public int getDegree(){
		return degrees;
	}
	public void release(){
		panpic = null;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Moves the bitmap's top-left corner so that its centre lands on the view's centre; in the
		// 50 by 50 example with a 30 by 40 bitmap the offset is 10, 5.
		canvas.translate(getWidth() / 2 - centerX, getHeight()/2 - centerY);
		panRotate.setRotate(degrees, centerX, centerY);
		canvas.drawBitmap(panpic, panRotate, null);
		canvas.restore();
	}
}

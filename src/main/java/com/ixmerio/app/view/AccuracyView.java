/*
 * Draws three things centered in the view: a thin circle outline, a translucent filled circle just
 * inside it, and below the center a red label. The label is MyApplication.accuracy followed by the
 * meter string resource. Both radii come from the height alone.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.ixmerio.xfinder.MyApplication;
import com.tordalia.woxingtong.R;

public class AccuracyView extends View {
	public AccuracyView(Context context) {
		super(context);
	}

	/**
	 * 产生一个蓝色空心的圆形 
	 * 中间内嵌一个半透明 的蓝色填充圆形
	 * 准备一个红色的文字
	 * A、文字显示在圆心正下方。
	 * B、文字显示的距离有最大距离的限制。
	 */
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 1, 画空心圆
		Paint p = new Paint();
		// For a 100 by 80 view the outline is centered at (50, 40) with radius 39, and the filled
		// circle uses radius 37.
		p.setColor(Color.parseColor("#4e72b8"));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1);
		p.setAntiAlias(true);// 抗锯齿
		// 画笔的颜色各画笔的宽度是由点大小决定 的。
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - 1,
				p);

		// 2,画半透明实心圆
		p.setColor(Color.parseColor("#afb4db"));
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		// setColor also replaces the alpha with the color's own, so the translucency must be set
		// after it.
		p.setAlpha(0x40);
		p.setAntiAlias(true);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - 3,
				p);

		// 3,画字符串 文字显示的距离有最大距离的限制。
		String str = String.valueOf(MyApplication.accuracy)+MyApplication.res.getString(R.string.meter);
		p.setColor(Color.RED);
		p.setTextSize(12);
		Rect bounds = new Rect();
		p.getTextBounds(str, 0, str.length(), bounds);
		p.setTypeface(Typeface.SERIF);
		
		// When the label is at least as wide as the view it is not drawn. Otherwise it is centered
		// horizontally, with its baseline 18 pixels below the center.
		if (bounds.width()< getWidth())
			canvas.drawText(str, (getWidth() - bounds.width()) / 2,
					getHeight() / 2 + 18, p);
	}
}

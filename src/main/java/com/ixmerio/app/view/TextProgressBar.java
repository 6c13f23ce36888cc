package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A full horizontal bar with a text value drawn in its middle; the caller sets the bar length
 * through the layout width.
 */
public class TextProgressBar extends ProgressBar {
	private String text = "";
	private Paint mPaint;

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		setMax(100);
		// The bar is always full, and the value is shown only as text.
		setProgress(100);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	public void setProgress(String text) {
		// null shows as an empty text.
		this.text = text == null ? "" : text;
		invalidate();
	}

	/**
	 * The bar always sits in a LinearLayout, whose params the callers change in place.
	 */
	@Override
	public LinearLayout.LayoutParams getLayoutParams() {
		return (LinearLayout.LayoutParams) super.getLayoutParams();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// x centers the text bounds horizontally.
		int x = (getWidth() - rect.width()) / 2;
		// centerY is negative for text above the baseline. With height 40 and centerY -7, the
		// baseline sits at y 27, which centers the text.
		int y = getHeight() / 2 - rect.centerY();
		canvas.drawText(text, x, y, mPaint);
	}
}

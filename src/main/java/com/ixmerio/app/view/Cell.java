/*
 * A Cell is one day square of the calendar. It keeps the rectangle it was given, draws a border, a
 * fill when selected and its day number centered. It reports hits with that rectangle, and
 * subclasses only recolor mPaint.
 */
package com.ixmerio.app.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 日历上的单元格对象，每个单元格代表一天
 */
public class Cell {//会定义一些 格子类
	/**
	 * Stored as given, not copied, so callers pass a fresh Rect per cell.
	 */
	protected Rect mBound = null;// 边框
	protected int mDayOfMonth = 1;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.SUBPIXEL_TEXT_FLAG); // 毛笔:平滑，无锯齿
	public boolean supportTouch = false;
	public boolean selected = false;
	Paint paint = new Paint();
	private int dx;
	private int dy;

	public Cell(int dayOfMon, Rect rect) {
		this(dayOfMon, rect, false);
	}

	public Cell(int dayOfMon, Rect rect, boolean bold) {
		mDayOfMonth = dayOfMon;
		mBound = rect;
		mPaint.setTextSize(26);//文字大小26
		mPaint.setColor(Color.BLACK);
		if (bold == true)
			mPaint.setFakeBoldText(true);
		// 左边文字，字符串居中
		dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
		// 竖直文字居中
		dy = -(int) mPaint.ascent() / 2;
	}

	/**
	 * 单元格绘图的指定方法，cell所有的属性（日期，边框，显示，字体，颜色）均由绘图代码控制
	 * 
	 * @param canvas
	 */
	protected void draw(Canvas canvas) {
		Rect r = new Rect(mBound.left, mBound.top, mBound.right, mBound.bottom);

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(r, paint);
		// The fill covers the border; the number is drawn last so it stays visible.
		if (selected == true) {
			paint.setColor(0xFF3131EE);//设置选中的背景色
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(r, paint);
		}
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx,
				mBound.centerY() + dy, mPaint);
	}

	// 表示的月中的第几天
	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public boolean hitTest(int x, int y) {
		// Rect.contains counts the left and top edges but not the right and bottom, so a point on
		// a shared edge hits only one cell.
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	public String toString() {
		return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
	}
}

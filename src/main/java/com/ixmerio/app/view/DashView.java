/*
 * Draws its children rotated about the view's centre by a current angle and animates that angle
 * toward a target on a background thread. setSpeed turns a speed into a target of the starting
 * angle plus the speed. Each new target kills the running thread before starting another, which
 * steps the shared degrees field and asks for redraws. A non-empty mile string is drawn upright
 * over the rotated children in a black box.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class DashView extends ViewGroup {
	private final SmoothCanvas mCanvas = new SmoothCanvas();
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float speed;

	public void setSpeed(float speed) {
		this.speed = speed;
		// The target is an offset from the constructor's degree: with degree 30 and speed 60 the
		// needle heads for 90.
		animateToDegress(initDegress + speed);
	}

	public float getSpeed() {
		return speed;
	}

	public void animateToDegress(float obj) {
		// Killing the old thread makes it leave its loop at its next check, so only the new thread
		// keeps stepping degrees.
		if (thread != null) {
			thread.kill();
		}
		thread = new AnimateThread(obj);
		thread.start();
	}

	AnimateThread thread;
	public String mile = "";

	public DashView(Context context, int degree) {
		super(context);
		this.initDegress = degree;
		this.degrees = degree;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = getWidth();
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			// Each child is centred horizontally and pinned to the top at its measured size; l, t,
			// r and b are not used.
			final int childLeft = (width - childWidth) / 2;
			child.layout(childLeft, 0, childLeft + childWidth, childHeight + 0);
		}
	}

	/**
	 * Steps the angle by one degree every 50 ms toward the target, so 90 degrees takes about 4.5
	 * seconds; a kill stops the needle where it is.
	 */
	class AnimateThread extends Thread {
		float objDegrees;
		int operator;
		boolean die = false;

		public AnimateThread(float o) {
			objDegrees = o;
			// When the target equals the current angle, operator stays 0 and run does nothing.
			if (objDegrees > degrees)
				operator = 1;
			else if (objDegrees < degrees)
				operator = -1;
			die = false;
		}

		public void kill() {
			this.die = true;
		}

		public void run() {
			if (operator == 1) {
				while (degrees < objDegrees && !die) {
					degrees++;
					// A fractional target is met by clamping: from 10 toward 12.5 the steps are 11
					// and 12, then 13 is cut back to 12.5 and the loop ends.
					if (degrees > objDegrees) {
						degrees = objDegrees;
						postInvalidate();
						break;
					}
					try {
						Thread.sleep(50L);
					} catch (Exception e) {
					}
					postInvalidate();
				}
			} else if (operator == -1) {
				while (degrees > objDegrees && !die) {
					degrees--;
					if (degrees < objDegrees) {
						degrees = objDegrees;
						postInvalidate();
						break;
					}
					try {
						Thread.sleep(50L);
					} catch (Exception e) {
					}
					postInvalidate();
				}
			}
		}
	}

	protected void dispatchDraw(Canvas canvas) {
		// The rotation is saved and restored around the children only, so the mile label below is
		// drawn unrotated.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(degrees, getWidth() * 0.5f, getHeight() * 0.5f);
		// Children are drawn through mCanvas, which is pointed at this frame's canvas first.
		mCanvas.delegate = canvas;
		super.dispatchDraw(mCanvas);
		canvas.restore();
		if (!mile.equals("")) {
			paint.setTextSize(16f);
			int w = getWidth();
			int h = getHeight();
			int wid = (int) paint.measureText(mile);
			// Centres the text: with width 200 and text 40 wide, left is 80 and the box spans 76
			// to 124, with the baseline at three quarters of the height.
			int left = w / 2 - wid / 2;
			RectF rect = new RectF(left - 4, h * 3 / 4 - (int) paint.getTextSize(), left + wid + 4, h * 3 / 4 + 4);
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(rect, 5, 5, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(mile, left, h * 3 / 4, paint);
		}
	}

	float degrees;
	private float initDegress;
}

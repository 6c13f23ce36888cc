/*
 * Overlays a map with a fence shape, either a box or a circle, that the user can drag and resize
 * and then lock to turn it into map coordinates. On a touch-down, dispatchTouchEvent sorts the
 * point into one of nine bands of the control rectangle mRectF. While unlocked, onTouchEvent sends
 * each later move of more than five pixels to a zoom, one-edge scale or move step, and each step
 * keeps the rectangle within limits and redraws. onDraw paints the shape inset from mRectF. A long
 * press toggles the lock, and setLock then projects the drawn corners and centre to GeoPoints,
 * derives a radius in metres and fills the optional result fields.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.location.Location;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.map.MyMapView;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.Projection;
import com.tordalia.woxingtong.R;

public class FenceView extends View {

	private static final String TAG = "FenceView";
	/*
	 * 触摸区域定义
	 */
	private static final int LEFT_TOP_ZOOM = 0x00;
	/**
	 * The ten area codes are distinct values that are only compared for equality: in
	 * onTouchEvent's switch, and against OUTSIDE on touch-down.
	 */
	private static final int RIGHT_TOP_ZOOM = 0x10;
	private static final int LEFT_BOTTOM_ZOOM = 0x20;
	private static final int RIGHT_BOTTOM_ZOOM = 0x30;
	private static final int LEFT_SCALE = 0x40;
	private static final int TOP_SCALE = 0x50;
	private static final int RIGHT_SCALE = 0x60;
	private static final int BOTTOM_SCALE = 0x70;
	private static final int CENTER_INSIDE = 0x80;
	private static final int OUTSIDE = 0x90;
	/**
	 * 长按判定允许的最大移动距离
	 */
	private static int LONGPRESS_TOUCH_SLOP;
	/**
	 * Both slops are static but every constructor reassigns them: LONGPRESS_TOUCH_SLOP from the
	 * platform's scaled touch slop, and touchSlop to a fixed 5 pixels, the finger travel needed
	 * before a move step is applied.
	 */
	private static int touchSlop;
	/**
	 * 边界冗余
	 */
	private static final float DELTA = 20.0f;

	// min width and height
	private static final float MIN_WIDTH = 200;
	/**
	 * Zoom and scale steps are undone when they would leave mRectF narrower or shorter than 200
	 * pixels.
	 */
	private static final float MIN_HEIGHT = 200;
	private MyMapView mapView;
	/**
	 * 底下的工具条
	 */
	private View toolbar;
	/**
	 * 方框还是圆形：1是方框；2是圆形
	 */
	private int type = 1;

	/**
	 * False from a touch-down inside the fence until the next ACTION_UP; the long-press runnable
	 * needs it false, and onDraw uses it to choose the green outline and the corner squares.
	 */
	private boolean isReleased = true;
	Paint mPaint;
	/**
	 * 框体实际控制区域
	 */
	RectF mRectF;
	/**
	 * 框体绘制区域
	 */
	RectF mDrawRect;

	/**
	 * Area code from touchArea for the current gesture, set on ACTION_DOWN and read on every later
	 * move.
	 */
	int touchArea;
	/**
	 * Pending long-press checks: each in-fence touch-down adds one and each posted runnable
	 * removes one, so only the runnable of the latest press can bring it to zero.
	 */
	private int mCounter;
	/** Down motion x */
	private int mLastMotionX;
	/** Down motion y */
	private int mLastMotionY;

	/** Handle to the longpress check */
	private Runnable mLongPressRunnable;

	/**
	 * 是否锁定
	 */
	private boolean isLocked;
	/**
	 * 移动事件
	 */
	private boolean isMoved;

	/**
	 * Both rectangles start empty, and mRectF gets its first size in onLayout. setLock uses
	 * mapView and toolbar without null checks, so both must be non-null.
	 */
	public FenceView(Context context, MyMapView mapView, View toolbar) {
		super(context);
		Log.d(TAG, "construct");
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mPaint = new Paint();
		mRectF = new RectF();
		mDrawRect = new RectF();

		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		LONGPRESS_TOUCH_SLOP = configuration.getScaledTouchSlop();
		touchSlop = 5;
		// Example: two quick presses raise mCounter to 2. The first press's runnable drops it to 1
		// and does nothing; the second drops it to 0 and long-clicks only if the finger is still
		// down and has not moved past the slop.
		mLongPressRunnable = new Runnable() {

			@Override
			public void run() {
				mCounter--;
				if (mCounter <= 0 && !isReleased && !isMoved && isLongClickable()) {
					performLongClick();
				}
			}
		};

		// A long press flips the lock, so the same gesture both locks and unlocks the fence.
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				setLock(!isLocked);
				return true;
			}
		});

		this.mapView = mapView;
		this.toolbar = toolbar;
	}

	/**
	 * Same as the three-argument constructor, then sets the shape: 1 draws a box, 2 a circle.
	 */
	public FenceView(Context context, MyMapView mapView, View toolbar, int type) {
		this(context, mapView, toolbar);
		this.type = type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The drawn shape sits 20 pixels inside mRectF on every side, so the touch bands from
		// touchArea reach 20 pixels beyond the visible outline.
		mDrawRect.left = mRectF.left + DELTA;
		mDrawRect.right = mRectF.right - DELTA;
		mDrawRect.top = mRectF.top + DELTA;
		mDrawRect.bottom = mRectF.bottom - DELTA;

		if (isLock()) {
			mPaint.setStyle(Style.FILL);
			mPaint.setTextSize(16);
			mPaint.setColor(0xffff0000);
			// setAlpha after setColor replaces the colour's own alpha, which gives a
			// half-transparent red fill.
			mPaint.setAlpha(128);
			if (type == 1) { // 方框
				canvas.drawRect(mDrawRect, mPaint);
			} else if (type == 2) { // 圆形
				float cx = (mDrawRect.left + mDrawRect.right) / 2f;
				float cy = (mDrawRect.top + mDrawRect.bottom) / 2f;
				// The radius comes from the width alone, so a rectangle taller than it is wide
				// still draws a circle of half its width.
				float radius = mDrawRect.width() / 2;
				canvas.drawCircle(cx, cy, radius, mPaint);
			}

			mPaint.setStyle(Style.STROKE);
			mPaint.setColor(0xfff38900);
			mPaint.setStrokeWidth(2);
			if (type == 1) { // 方框
				// The 2-pixel stroke straddles its path, so insetting the path by 1 puts the
				// outline's outer edge exactly on mDrawRect.
				canvas.drawRect(mDrawRect.left + 1, mDrawRect.top + 1, mDrawRect.right - 1, mDrawRect.bottom - 1, mPaint);
			} else if (type == 2) { // 圆形
				float cx = (mDrawRect.left + mDrawRect.right) / 2f;
				float cy = (mDrawRect.top + mDrawRect.bottom) / 2f;
				float radius = mDrawRect.width() / 2 - 1;
				canvas.drawCircle(cx, cy, radius, mPaint);
			}

			String text = MyApplication.res.getString(R.string.press_unlock);
			// When long clicks are disabled, pressing cannot toggle the lock, so the hint is drawn
			// as empty text.
			if (!isLongClickable()) {
				text = "";
			}
			float x = mDrawRect.centerX();
			float y = mDrawRect.centerY();

			mPaint.setStrokeWidth(0);
			mPaint.setColor(0xffffffff);
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setAntiAlias(true);
			canvas.drawText(text, x, y, mPaint);
		} else {
			mPaint.setStyle(Style.FILL);
			mPaint.setTextSize(16);
			mPaint.setColor(0xff000000);
			mPaint.setAlpha(128);
			if (type == 1) { // 方框
				canvas.drawRect(mDrawRect, mPaint);
			} else if (type == 2) { // 圆形
				float cx = (mDrawRect.left + mDrawRect.right) / 2f;
				float cy = (mDrawRect.top + mDrawRect.bottom) / 2f;
				float radius = mDrawRect.width() / 2;
				canvas.drawCircle(cx, cy, radius, mPaint);
			}

			mPaint.setStyle(Style.STROKE);
			// The outline is green while a finger is down on the fence and orange once it is
			// released.
			if (!isReleased) {
				mPaint.setColor(0xff00ff21);
			} else {
				mPaint.setColor(0xfff38900);
			}
			mPaint.setStrokeWidth(2);
			if (type == 1) { // 方框
				canvas.drawRect(mDrawRect.left + 1, mDrawRect.top + 1, mDrawRect.right - 1, mDrawRect.bottom - 1, mPaint);
			} else {
				float cx = (mDrawRect.left + mDrawRect.right) / 2f;
				float cy = (mDrawRect.top + mDrawRect.bottom) / 2f;
				float radius = mDrawRect.width() / 2 - 1;
				canvas.drawCircle(cx, cy, radius, mPaint);
			}

			if (!isReleased && type == 1) {
				// While pressed, a box also shows four 10-pixel squares inside its corners, where
				// the corner zoom bands lie.
				RectF r = new RectF(mDrawRect.left + 1, mDrawRect.top + 1, mDrawRect.left + 11, mDrawRect.top + 11);
				canvas.drawRect(r, mPaint);
				r = new RectF(mDrawRect.right - 11, mDrawRect.top + 1, mDrawRect.right - 1, mDrawRect.top + 11);
				canvas.drawRect(r, mPaint);
				r = new RectF(mDrawRect.left + 1, mDrawRect.bottom - 11, mDrawRect.left + 11, mDrawRect.bottom - 1);
				canvas.drawRect(r, mPaint);
				r = new RectF(mDrawRect.right - 11, mDrawRect.bottom - 11, mDrawRect.right - 1, mDrawRect.bottom - 1);
				canvas.drawRect(r, mPaint);
			}

			String text = MyApplication.res.getString(R.string.press_lock);
			if (!isLongClickable()) {
				text = "";
			}
			float x = mDrawRect.centerX();
			float y = mDrawRect.centerY();

			mPaint.setStrokeWidth(0);
			mPaint.setColor(0xffffffff);
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setAntiAlias(true);
			canvas.drawText(text, x, y, mPaint);
		}

		super.onDraw(canvas);
	};

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log.d(TAG, "onLayout   changed?" + changed);
		super.onLayout(changed, left, top, right, bottom);
		// Only a layout that finds the rectangle empty sizes it, so later layouts keep the fence
		// the user has set.
		if (changed && (mRectF == null || mRectF.isEmpty())) {
			// Shift binds looser than addition, so this is (right - left) >> (left + 1). With left
			// 0 and a 480-pixel width it gives 240, and cy works the same way with top 0, so the
			// 200-by-200 fence starts centred.
			int cx = right - left >> left + 1;
			int cy = bottom - top >> top + 1;
			mRectF = new RectF(cx - 100, cy - 100, cx + 100, cy + 100);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The area is fixed once per gesture, before onTouchEvent sees the down, so moves keep
			// acting on the band first touched even after the finger leaves it.
			touchArea = touchArea(x, y);
			Log.d(TAG, "touchArea:" + touchArea);
			if (touchArea != OUTSIDE) {
				mLastMotionX = x;
				mLastMotionY = y;
				mCounter++;
				isReleased = false;
				isMoved = false;
				postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			} else {
				// Returning false for a touch-down outside the fence declines the whole gesture,
				// so its later events go to the views beneath, such as the map.
				return ret;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isMoved) { // 移动了就不要长按了，把控制权交还给父容器
				return super.dispatchTouchEvent(ev);
			} else {
				// Moving past the platform slop on either axis marks the gesture as moved, which
				// stops the pending long press from firing.
				if ((Math.abs(mLastMotionX - x) > LONGPRESS_TOUCH_SLOP) || (Math.abs(mLastMotionY - y) > LONGPRESS_TOUCH_SLOP)) {
					isMoved = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release is recorded before the redraw so that onDraw drops the pressed highlight.
			isReleased = true;
			invalidate();
			break;
		default:
			break;
		}
		ret = super.dispatchTouchEvent(ev);
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While locked, events are still consumed but the fence does not change.
		if (!isLocked) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = x - lastX; // 往右是正值
				float deltaY = y - lastY; // 往下是正值

				float delta = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

				// Moves of 5 pixels or less wait: lastX and lastY stay where they were until the
				// finger has gone further, so slow drags add up.
				if (delta > touchSlop) { // 实际移动 >5
					// The corner bands use only the direction of the move: deltaY > -deltaX means
					// the finger went toward the lower right. For the upper-left corner, a drag of
					// (+10, +10) gives 10 > -10, so zoom(-14.1) shrinks the fence.
					switch (touchArea) {
					case LEFT_TOP_ZOOM:
						if (deltaY > -deltaX) // 右下缩小
							zoom(-delta);
						else
							zoom(delta); // 左上放大
						break;
					case RIGHT_TOP_ZOOM:
						if (deltaY > deltaX) // 左下缩小
							zoom(-delta);
						else
							zoom(delta); // 右上放大
						break;
					case LEFT_BOTTOM_ZOOM:
						if (deltaY > deltaX) // 左下放大
							zoom(delta);
						else
							zoom(-delta); // 右上缩小
						break;
					case RIGHT_BOTTOM_ZOOM:
						if (deltaY > -deltaX) // 右下放大
							zoom(delta);
						else
							zoom(-delta); // 左上缩小
						break;
					case LEFT_SCALE:
						// Each edge band passes the move component that pushes its edge outward as
						// a positive value, so dragging the left band 8 pixels left gives
						// leftScale(8) and widens the fence.
						leftScale(-deltaX);
						break;
					case TOP_SCALE:
						topScale(-deltaY);
						break;
					case RIGHT_SCALE:
						rightScale(deltaX);
						break;
					case BOTTOM_SCALE:
						bottomScale(deltaY);
						break;
					case CENTER_INSIDE:
						// The middle band recentres the fence on the finger rather than shifting
						// it by the move.
						moveTo(x, y);
						break;
					case OUTSIDE:
						break;
					default:
						break;
					}
					lastX = x;
					lastY = y;
				}
				break;
			}
		}

		// Always true, so this view keeps every event of a gesture it accepted on touch-down.
		return true; // 拦截触摸事件
	}

	// 缩放
	private void zoom(float delta) {
		// Only the sign of delta matters: each call grows or shrinks every side by 3% of the
		// current size, so a 300-wide fence gains 9 pixels a side and becomes 318.
		float dx = mRectF.width() * 0.03f;
		float dy = mRectF.height() * 0.03f;

		if (delta < 0) {
			dx = -dx;
			dy = -dy;
		}

		mRectF.left -= dx;
		mRectF.top -= dy;
		mRectF.right += dx;
		mRectF.bottom += dy;

		// A step that would go below 200 pixels, or beyond the view's own width or height, is
		// undone in full.
		if (mRectF.width() < MIN_WIDTH || mRectF.width() > this.getWidth() || mRectF.height() < MIN_HEIGHT || mRectF.height() > this.getHeight()) {
			mRectF.left += dx;
			mRectF.top += dy;
			mRectF.right -= dx;
			mRectF.bottom -= dy;
		}

		invalidate();
	}

	private void leftScale(float d) {
		mRectF.left -= d;
		// The bounds are getLeft(), getTop(), getRight() and getBottom(), the view's position
		// within its parent; a step past them or below the minimum width is reverted.
		if (mRectF.left < getLeft() || mRectF.width() < MIN_WIDTH) {
			mRectF.left += d;
		}

		// For a circle, the top moves by the same amount as the left so that width and height
		// change together; each edge is checked and reverted on its own.
		if (type == 2) { // 圆形
			mRectF.top -= d;
			if (mRectF.top < getTop() || mRectF.height() < MIN_HEIGHT) {
				mRectF.top += d;
			}
		}

		invalidate();
	}

	private void rightScale(float d) {
		mRectF.right += d;
		if (mRectF.right > getRight() || mRectF.width() < MIN_WIDTH) {
			mRectF.right -= d;
		}

		// A circle's bottom follows its right edge, and each is checked separately.
		if (type == 2) {
			mRectF.bottom += d;
			if (mRectF.bottom > getBottom() || mRectF.height() < MIN_HEIGHT) {
				mRectF.bottom -= d;
			}
		}
		invalidate();
	}

	private void topScale(float d) {
		mRectF.top -= d;
		if (mRectF.top < getTop() || mRectF.height() < MIN_HEIGHT) {
			mRectF.top += d;
		}

		// A circle's left follows its top, and each is checked separately.
		if (type == 2) {
			mRectF.left -= d;
			if (mRectF.left < getLeft() || mRectF.width() < MIN_WIDTH) {
				mRectF.left += d;
			}
		}
		invalidate();
	}

	private void bottomScale(float d) {
		mRectF.bottom += d;
		if (mRectF.bottom > getBottom() || mRectF.height() < MIN_HEIGHT) {
			mRectF.bottom -= d;
		}

		// A circle's right follows its bottom, and each is checked separately.
		if (type == 2) {
			mRectF.right += d;
			if (mRectF.right > getRight() || mRectF.width() < MIN_WIDTH) {
				mRectF.right -= d;
			}
		}
		invalidate();
	}

	// 移动
	private void moveTo(float x, float y) {
		// offsetTo keeps the width and height. The four checks then push the fence back inside the
		// view's bounds, left before right and top before bottom, so the right and bottom checks
		// win when the fence is larger than the bounds.
		mRectF.offsetTo(x - mRectF.width() * 0.5f, y - mRectF.height() * 0.5f);

		if (mRectF.left < getLeft()) {
			mRectF.offsetTo(getLeft(), mRectF.top);
		}
		if (mRectF.right > getRight()) {
			mRectF.offsetTo(getRight() - mRectF.width(), mRectF.top);
		}

		if (mRectF.top < getTop()) {
			mRectF.offsetTo(mRectF.left, getTop());
		}
		if (mRectF.bottom > getBottom()) {
			mRectF.offsetTo(mRectF.left, getBottom() - mRectF.height());
		}
		invalidate();
	}

	// 上一次触摸的位置
	float lastX, lastY;

	// 判断触摸点是边沿还是要移动
	private int touchArea(float x, float y) {
		// Tests run in order: the four 40-pixel corner squares, then the four edge bands between
		// them, then the middle. With mRectF from 100 to 300 on both axes, (110, 200) misses the
		// corners and lands in the left band, giving LEFT_SCALE.
		int area = OUTSIDE;
		// RectF.contains excludes the right and bottom edges, so a point exactly on either counts
		// as OUTSIDE.
		if (mRectF.contains(x, y)) { // in frame
			RectF temp = new RectF(mRectF); // 记录原始顶点
			temp.right = mRectF.left + 40;
			temp.bottom = mRectF.top + 40;
			if (temp.contains(x, y)) {
				area = LEFT_TOP_ZOOM;
			} else {
				temp.left = mRectF.right - 40;
				temp.top = mRectF.top;
				temp.right = mRectF.right;
				temp.bottom = mRectF.top + 40;
				if (temp.contains(x, y)) {
					area = RIGHT_TOP_ZOOM;
				} else {
					temp.left = mRectF.left;
					temp.top = mRectF.bottom - 40;
					temp.right = mRectF.left + 40;
					temp.bottom = mRectF.bottom;
					if (temp.contains(x, y)) {
						area = LEFT_BOTTOM_ZOOM;
					} else {
						temp.left = mRectF.right - 40;
						temp.top = mRectF.bottom - 40;
						temp.right = mRectF.right;
						temp.bottom = mRectF.bottom;
						if (temp.contains(x, y)) {
							area = RIGHT_BOTTOM_ZOOM;
						} else {
							temp.left = mRectF.left;
							temp.top = mRectF.top + 40;
							temp.right = mRectF.left + 40;
							temp.bottom = mRectF.bottom - 40;
							if (temp.contains(x, y)) {
								area = LEFT_SCALE;
							} else {
								temp.left = mRectF.left + 40;
								temp.top = mRectF.top;
								temp.right = mRectF.right - 40;
								temp.bottom = mRectF.top + 40;
								if (temp.contains(x, y)) {
									area = TOP_SCALE;
								} else {
									temp.left = mRectF.right - 40;
									temp.top = mRectF.top + 40;
									temp.right = mRectF.right;
									temp.bottom = mRectF.bottom - 40;
									if (temp.contains(x, y)) {
										area = RIGHT_SCALE;
									} else {
										temp.left = mRectF.left + 40;
										temp.top = mRectF.bottom - 40;
										temp.right = mRectF.right - 40;
										temp.bottom = mRectF.bottom;
										if (temp.contains(x, y)) {
											area = BOTTOM_SCALE;
										} else {
											temp.left = mRectF.left + 40;
											temp.top = mRectF.top + 40;
											temp.right = mRectF.right - 40;
											temp.bottom = mRectF.bottom - 40;
											if (temp.contains(x, y))
												area = CENTER_INSIDE;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return area;
	}

	/**
	 * setLock fills these from the drawn shape, and unlocking leaves them as they are; the setters
	 * can replace the two corners.
	 */
	private GeoPoint pointLeftBottom;
	private GeoPoint pointRightTop;
	private GeoPoint pointCenter;
	private float radius;

	public void setLock(boolean isLocked) {
		this.isLocked = isLocked;
		if (isLocked) {
			// Locking makes the map unclickable and hides the toolbar; unlocking restores both.
			mapView.setClickable(false);
			toolbar.setVisibility(View.GONE);
			// The projection uses mDrawRect, the visible shape, not mRectF, so the saved fence
			// matches what was drawn; pixel values are truncated to int first.
			Projection pj = mapView.getProjection();
			pointLeftBottom = pj.fromPixels((int) mDrawRect.left, (int) mDrawRect.bottom);
			pointRightTop = pj.fromPixels((int) mDrawRect.right, (int) mDrawRect.top);
			pointCenter = pj.fromPixels((int) mDrawRect.centerX(), (int) mDrawRect.centerY());
			float[] results = new float[1];
			// Both points share the left-bottom latitude, so this is the east-west span of the
			// bottom edge in metres; half of it is the radius, as the circle is drawn.
			Location.distanceBetween(pointLeftBottom.getLatitudeE6() / 1E6, pointLeftBottom.getLongitudeE6() / 1E6, pointLeftBottom.getLatitudeE6() / 1E6, pointRightTop.getLongitudeE6() / 1E6, results);
			radius = results[0] / 2;
			System.out.println("--------------radius:" + radius);
			// Degrees come from the E6 integers divided by one million.
			String leftBottomLat = getPonitLeftBottom().getLatitudeE6() / 1E6 + "°";
			String leftBottomLng = getPonitLeftBottom().getLongitudeE6() / 1E6 + "°";
			String RightTopLat = getPonitRightTop().getLatitudeE6() / 1E6 + "°";
			String RightTopLng = getPonitRightTop().getLongitudeE6() / 1E6 + "°";
			// If set, result must hold at least four views: longitude then latitude of the
			// lower-left corner, then the same for the upper-right corner.
			if(result!=null){
				this.result[0].setText(leftBottomLng);
				this.result[1].setText(leftBottomLat);
				this.result[2].setText(RightTopLng);
				this.result[3].setText(RightTopLat);
			}
		} else {

			mapView.setClickable(true);
			toolbar.setVisibility(View.VISIBLE);

			if(result!=null){
				this.result[0].setText("");
				this.result[1].setText("");
				this.result[2].setText("");
				this.result[3].setText("");
			}
		}

		invalidate();

	}

	/**
	 * 如果锁定,则不能更改
	 */
	public boolean isLock() {
		return isLocked;
	}

	/**
	 * Optional output fields, filled on lock and blanked on unlock; when null, both steps are
	 * skipped.
	 */
	private TextView[] result;

	public TextView[] getResult() {
		return result;
	}

	public void setResult(TextView[] result) {
		this.result = result;
	}

	public void setPonitLeftBottom(GeoPoint ponitLeftBottom) {
		this.pointLeftBottom = ponitLeftBottom;
	}

	public void setPonitRightTop(GeoPoint ponitRightTop) {
		this.pointRightTop = ponitRightTop;
	}

	public GeoPoint getPonitLeftBottom() {
		return pointLeftBottom;
	}

	public GeoPoint getPonitRightTop() {
		return pointRightTop;
	}

	public GeoPoint getPointCenter() {
		return pointCenter;
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * Changes only the shape drawn; the saved radius and points change only on the next lock.
	 */
	public void setType(int type) {
		this.type = type;
		invalidate();
	}
}

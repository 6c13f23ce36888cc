/*
 * A horizontal pager ViewGroup: each child is measured at the pager's full size and laid out side
 * by side, so one screen is one child and the visible screen is set by scrollX. A drag scrolls the
 * row directly; on release goToScreen starts a Scroller animation and sets nextScreen, and
 * computeScroll moves the view each frame and then commits nextScreen into currentScreen. While
 * idle, dispatchDraw draws only the current child, and draws neighbours or cached bitmaps while
 * moving; with allowScreenLoop the row wraps, using -1 and childCount as virtual screens. It also
 * draws page-indicator dots and builds rows of image buttons.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixmerio.xfinder.MyApplication;
import com.tordalia.woxingtong.R;

public class FlipLayout extends ViewGroup {

	public final String Tag = "com.ixmerio.view.FlipLayout";
	/**
	 * Most buttons addItem puts in one LinearLayout screen before starting a new one; static, so
	 * every instance shares it.
	 */
	public static int ITEM_NUM_P_SCREEN = 5;
	private int defaultScreen = 0;
	private int currentScreen;
	/**
	 * Pending target screen; it holds INVALID_SCREEN when no snap is in progress. goToScreen sets
	 * it, computeScroll clears it, and dispatchDraw reads it to tell a release animation from a
	 * drag or idle state.
	 */
	private int nextScreen = -1000;
	/**
	 * Screen the finger was heading toward, recomputed by dispatchDraw on each drag frame. It is
	 * read again after release when the snap returns to the current screen, so the neighbour still
	 * partly in view keeps being drawn. In loop mode it can be -1 or childCount.
	 */
	private int tempNextScreen;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Far outside any index, including the virtual -1 and childCount used when looping.
	 */
	private static final int INVALID_SCREEN = -1000;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private int touchState = TOUCH_STATE_REST;
	private float lastMotionX;
	private float lastMotionY;
	private boolean firstLayout = true;
	private boolean firstDraw = true;
	/**
	 * Set on down and cleared after the first move past touch slop, so long presses in the current
	 * screen are cancelled once per gesture.
	 */
	private boolean allowLongPress = true;
	private int touchSlop;
	/**
	 * In pixels per second, the unit computeCurrentVelocity(1000, ...) produces.
	 */
	private static final float SNAP_VELOCITY = 500;
	private int maximumVelocity;
	public boolean allowScreenLoop = false;
	private boolean drawPoint = true;
	/**
	 * When false, both touch methods return false, so the pager neither intercepts nor scrolls.
	 */
	private boolean handleTouchEvent = true;

	public void setHandleTouchEvent(boolean handleTouchEvent) {
		this.handleTouchEvent = handleTouchEvent;
	}

	public FlipLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/** 定制View一般要实现没有属性、有属性（通过在xml中设置属性值）、有属性切有style三种构造函数 **/
	public FlipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by position; the order must match the declared FlipLayout styleable.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlipLayout, defStyle, 0);
		// 属性下标：0 默认屏幕，1 循环滑动，2 显示下标提示点
		defaultScreen = a.getInteger(0, 0);
		allowScreenLoop = a.getBoolean(1, false);
		drawPoint = a.getBoolean(2, true);
		a.recycle();
		// init runs after the attributes are read because it copies defaultScreen into
		// currentScreen.
		init();
	}

	// 初始化scroller
	private void init() {
		DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5f);
		scroller = new Scroller(getContext(), interpolator);
		currentScreen = defaultScreen;
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		// Slop and maximum fling velocity are scaled for screen density.
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	// 返回当前应用的屏幕
	public int getCurrentScreen() {
		return currentScreen;
	}

	// 将第id屏幕置为当前屏幕
	public void setCurrentScreen(int id) {
		// Clamped into the child range: with 3 children, id 7 gives 2 and scrollX becomes 2 *
		// width. Before the first layout the width is 0, so the jump is repeated by the first
		// onMeasure.
		currentScreen = Math.max(0, Math.min(id, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
	}

	// 将第id屏幕设为默认屏幕，在初始化时，默认屏幕为0
	public boolean setDefaultScreen(int id) {
		// Out-of-range ids are refused and nothing moves; the new default only takes effect
		// through moveToDefaultScreen.
		if (id >= 0 && id < getChildCount()) {
			defaultScreen = id;
			return true;
		}
		return false;
	}

	// 移动到默认屏幕
	public void moveToDefaultScreen() {
		// Jumps without animation and leaves the scroller and nextScreen as they are.
		currentScreen = defaultScreen;
		scrollTo(defaultScreen * getWidth(), 0);
	}

	// 设置循环滑动
	public void setAllowScreenLoop(boolean allowScreenLoop) {
		this.allowScreenLoop = allowScreenLoop;
	}

	// 设置是否显示下标提示点
	public void setDrawPoint(boolean drawPoint) {
		this.drawPoint = drawPoint;
	}

	// 启用子View的绘制缓存
	private void enableChildrenCache() {
		// Turns on each child's drawing cache so getDrawingCache in dispatchDraw can return
		// bitmaps for the wrap-around screens.
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View layout = getChildAt(i);
			layout.setDrawingCacheEnabled(true);

			if (layout instanceof ViewGroup) {
				((ViewGroup) layout).setAlwaysDrawnWithCacheEnabled(true);
			}
		}
	}

	private void clearChildrenCache() {
	}

	// 处理子View的长按消息
	private void clearLongClick(View v) {
		// Walks the whole subtree depth-first, cancelling a pending long press on every
		// long-clickable view, because it may have been posted by any descendant.
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			if (vg.isLongClickable()) {
				vg.cancelLongPress();
			}
			int N = vg.getChildCount();
			for (int i = 0; i < N; i++) {
				View v2 = vg.getChildAt(i);
				clearLongClick(v2);
			}
		} else {
			if (v.isLongClickable()) {
				v.cancelLongPress();
			}
		}
	}

	// 获取手指移动的目的屏幕
	private int nowFingerDestination() {
		// Only the sign of the offset from the current screen's rest position matters. Example:
		// width 480, currentScreen 1, scrollX 500 gives change 20, so screen 2. Without looping
		// the result is clamped; with looping it can be -1 or childCount.
		final int width = getWidth();
		final int change = getScrollX() - (currentScreen * width);
		int whichScreen = currentScreen;
		if (change > 0) {
			whichScreen++;
		} else if (change < 0) {
			whichScreen--;
		} else {
			whichScreen = currentScreen;
		}
		if (!allowScreenLoop) {
			whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		}
		return whichScreen;
	}

	private void goToDestination() {
		int whichScreen;
		final int width = getWidth();
		if (allowScreenLoop) {
			// Java division truncates toward zero, so a negative scroll subtracts half a width to
			// round to the nearest screen. Example: width 480, scrollX -250 gives -490 / 480 = -1,
			// while adding the half width would give 0.
			if (getScrollX() < 0) {
				whichScreen = (getScrollX() - width / 2) / width;
			} else {
				whichScreen = (getScrollX() + width / 2) / width;
			}
		} else {
			// Rounds to the nearest screen: width 480, scrollX 250 gives 490 / 480 = 1. A slightly
			// negative scroll gives 0.
			whichScreen = (getScrollX() + width / 2) / width;
		}
		// vs 1 selects the distance-based duration in goToScreen.
		goToScreen(whichScreen, 1.f);
	}

	public void goToScreen(int whichScreen, float vs) {
		// A request made while the previous scroll is still running is ignored.
		if (scroller.isFinished()) {
			if (allowScreenLoop) {
				// When looping, -1 and childCount are kept so the animation runs off the end;
				// computeScroll maps them to the real screen afterwards.
				nextScreen = whichScreen;
			} else {
				nextScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
			}
			// Compared with the unclamped target, so a clamped request past an end still counts as
			// a change.
			boolean changingScreens = whichScreen != currentScreen;

			final View focusedChild = getFocusedChild();
			// Focus is dropped only if it sits in the screen being left, so it does not stay in a
			// screen scrolled out of view.
			if (focusedChild != null && changingScreens && focusedChild == getChildAt(currentScreen)) {
				focusedChild.clearFocus();
			}

			enableChildrenCache();// 准备切屏的时候启用cache
			int newX = nextScreen * getWidth();
			final int delta = newX - getScrollX();
			int time;
			// A release that is not a fling and is shorter than one screen uses 6 ms per pixel,
			// scaled by the share of a width still uncovered. Example: width 480, delta 120 gives
			// 0.75 and 540 ms. A fling uses 4 ms per pixel times vs: velocity 2000 gives vs 0.25,
			// so delta 480 takes 480 ms.
			if (vs == 1.f && Math.abs(delta) < getWidth()) {
				float temps = (float) (getWidth() - Math.abs(delta)) / getWidth();
				time = (int) (Math.abs(delta) * 6 * temps);
			} else {
				time = (int) (Math.abs(delta) * 4 * vs);
			}

			scroller.startScroll(getScrollX(), 0, delta, 0, time);
			// Runs one step at once, so the scroll and its postInvalidate chain start without
			// waiting for the next draw.
			computeScroll();
		}
	}

	@Override
	public void computeScroll() {
		// The framework calls this on each draw; while the scroller runs, each call moves to its
		// next position and requests another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else if (allowScreenLoop) {
			if (nextScreen != INVALID_SCREEN) {
				if (nextScreen == -1) {
					nextScreen = getChildCount() - 1;

				} else if (nextScreen == getChildCount()) {
					nextScreen = 0;
				}
				currentScreen = Math.max(0, Math.min(nextScreen, getChildCount() - 1));
				nextScreen = INVALID_SCREEN;
				scrollTo(currentScreen * getWidth(), 0); // 切屏完毕的时候，强制设置当前屏
				clearChildrenCache();
			}
		} else if (nextScreen != INVALID_SCREEN) {
			// Without looping, the target is only committed; the scroller already stopped on the
			// right position.
			currentScreen = Math.max(0, Math.min(nextScreen, getChildCount() - 1));
			nextScreen = INVALID_SCREEN;
			clearChildrenCache();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child gets the pager's own measure specs, so each fills one screen.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		if (firstLayout) {
			// getWidth is still 0 during the first measure, so the width comes from the spec to
			// place currentScreen, including one set from XML or before attachment.
			scrollTo(currentScreen * width, 0); // 第一次进入时设置当前屏
			firstLayout = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right. Each starts at the running left edge plus its left
		// margin, and the edge advances by width plus right margin. Example: two 480-wide children
		// without margins sit at 0 and 480. The cast depends on the layout-params overrides at the
		// end of the class.
		int childLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
				final int childWidth = childView.getMeasuredWidth();
				final int childHeight = childView.getMeasuredHeight();
				int childTop = 0;
				int childRight = childLeft + lp.leftMargin + childWidth - lp.rightMargin;
				childTop += lp.topMargin;
				int childBottom = childTop + childHeight - lp.bottomMargin;
				childView.layout(childLeft + lp.leftMargin, childTop, childRight, childBottom);
				childLeft += lp.rightMargin + childWidth;
			}
		}
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		// When focus cannot move further left or right, the pager turns to the neighbouring
		// screen. Without looping this only happens inside the range; otherwise the move goes to
		// the parent.
		if (direction == View.FOCUS_LEFT) {
			if (allowScreenLoop) {
				goToScreen(getCurrentScreen() - 1, 1.f);
				return true;
			} else {
				if (getCurrentScreen() > 0) {
					goToScreen(getCurrentScreen() - 1, 1.f);
					return true;
				}
			}

		} else if (direction == View.FOCUS_RIGHT) {
			if (allowScreenLoop) {
				goToScreen(getCurrentScreen() + 1, 1.f);
				return true;
			} else {
				if (getCurrentScreen() < getChildCount() - 1) {
					goToScreen(getCurrentScreen() + 1, 1.f);
					return true;
				}
			}

		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	/**
	 * Shared by the indicator dots and the cached-bitmap draws.
	 */
	Paint paint = new Paint();

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int count = getChildCount();
		// Centres a row of 6-pixel dots with 6-pixel gaps: 4 children span 24 + 18 = 42 pixels and
		// start 21 to the left of the centre. Adding scrollX keeps the row fixed on screen while
		// the content scrolls.
		int strootleft = getScrollX() + (getWidth() / 2) - ((count * 6) + ((count - 1) * 6)) / 2;// 设置起始位置
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		if (drawPoint) {
			for (int i = 0; i < count; i++) {
				// Each dot steps 12 pixels, sits from y 5 to 11, and its corner radius of 3 makes
				// it round. The dots are drawn before the children, which paint over them.
				RectF ok = new RectF(i * 12 + strootleft, 5, i * 12 + strootleft + 6, 11);
				if (i == currentScreen) {
					paint.setColor(0xeeffffff);
				} else {
					paint.setColor(0xeeaaaaaa);
				}
				canvas.drawRoundRect(ok, 3, 3, paint);// 绘制圆点
			}
		}
		// The first frame turns caches on, draws every child whatever the scroll state, and
		// returns.
		if (firstDraw) {
			enableChildrenCache();
			final int childCount = getChildCount();
			final long drawingTime = getDrawingTime();
			for (int i = 0; i < childCount; i++) {
				drawChild(canvas, getChildAt(i), drawingTime);
			}
			firstDraw = false;
			return;
		}
		// 不在滑动也不在切屏时只绘制当前屏
		boolean fastDraw = touchState != TOUCH_STATE_SCROLLING && nextScreen == INVALID_SCREEN;
		final long drawingTime = getDrawingTime();
		if (fastDraw) {
			if (getChildAt(currentScreen) != null) {
				drawChild(canvas, getChildAt(currentScreen), drawingTime);
			}

		} else {
			final int childCount = getChildCount();
			// When looping, the wrap cases draw the far end's cached bitmap next to the current
			// screen, because that child really sits at the other end of the row. Example:
			// currentScreen 0 and nextScreen -1 draws the last screen's bitmap one width left of
			// screen 0, where the scroll is heading.
			if (allowScreenLoop) {
				// 手指抬起后的切屏动画
				if (nextScreen != INVALID_SCREEN) {
					// 向右翻页到屏幕最左
					if (currentScreen == 0 && nextScreen == -1) {
						// 绘制最左屏幕内容
						final View view_currentScreen = getChildAt(currentScreen);
						final Bitmap bmp_currentScreen = view_currentScreen.getDrawingCache();
						// 绘制最右屏幕内容
						final View view_nextScreen = getChildAt(childCount - 1);
						final Bitmap bmp_nextScreen = view_nextScreen.getDrawingCache();

						if (bmp_currentScreen != null) {
							canvas.drawBitmap(bmp_currentScreen, view_currentScreen.getLeft(),
									view_currentScreen.getTop(), paint);
						}
						if (bmp_nextScreen != null) {
							// Placed one width to the left of the first screen, in the negative
							// scroll range.
							canvas.drawBitmap(bmp_nextScreen,
									view_currentScreen.getLeft() - view_nextScreen.getWidth(), view_nextScreen.getTop(),
									paint);
						}
						// 向左翻页到屏幕最右
					} else if (currentScreen == childCount - 1 && nextScreen == childCount) {
						// 绘制最右屏幕内容
						final View view_currentScreen = getChildAt(currentScreen);
						final Bitmap bmp_currentScreen = view_currentScreen.getDrawingCache();
						// 绘制最左屏幕内容
						final View view_nextScreen = getChildAt(0);
						final Bitmap bmp_nextScreen = view_nextScreen.getDrawingCache();

						if (bmp_currentScreen != null) {
							canvas.drawBitmap(bmp_currentScreen, view_currentScreen.getLeft(),
									view_currentScreen.getTop(), paint);
						}
						if (bmp_nextScreen != null) {
							// Placed right after the last screen's right edge.
							canvas.drawBitmap(bmp_nextScreen, view_currentScreen.getRight(), view_nextScreen.getTop(),
									paint);
						}
						// 切到上一屏或下一屏
					} else if (nextScreen >= 0 && nextScreen < childCount && Math.abs(currentScreen - nextScreen) == 1) {
						// 绘制上一屏或下一屏
						drawChild(canvas, getChildAt(currentScreen), drawingTime);
						// Adjacent target: only the two screens crossed by the animation are
						// drawn.
						drawChild(canvas, getChildAt(nextScreen), drawingTime);
						// 其他在左屏和右屏之间滚动
					} else {
						if (currentScreen != nextScreen) {
							// 绘制所有屏幕
							for (int i = 0; i < childCount; i++) {
								// Any other jump, such as a snap over several screens, draws every
								// child plus both wrap bitmaps, then returns to skip the branches
								// below.
								drawChild(canvas, getChildAt(i), drawingTime);
							}
							// 在最右屏右边绘制最左屏，在最左屏左边绘制最右屏
							final View view_firstScreen = getChildAt(0);
							final Bitmap bmp_firstScreen = view_firstScreen.getDrawingCache();
							final View view_lastScreen = getChildAt(childCount - 1);
							final Bitmap bmp_lastScreen = view_lastScreen.getDrawingCache();
							if (bmp_firstScreen != null) {
								canvas.drawBitmap(bmp_firstScreen, view_lastScreen.getRight(),
										view_firstScreen.getTop(), paint);
							}
							if (bmp_lastScreen != null) {
								canvas.drawBitmap(bmp_lastScreen,
										view_firstScreen.getLeft() - view_lastScreen.getWidth(),
										view_lastScreen.getTop(), paint);
							}
							return;
						}
						// The snap is returning to the current screen, so the neighbour from the
						// last drag frame is drawn, including the wrapped bitmap when that value
						// is -1 or childCount.
						if (tempNextScreen == -1) {
							// 绘制最左屏幕内容
							final View view_currentScreen = getChildAt(currentScreen);
							final Bitmap bmp_currentScreen = view_currentScreen.getDrawingCache();
							// 绘制最右屏幕内容
							final View view_nextScreen = getChildAt(childCount - 1);
							final Bitmap bmp_nextScreen = view_nextScreen.getDrawingCache();
							if (bmp_currentScreen != null) {
								canvas.drawBitmap(bmp_currentScreen, view_currentScreen.getLeft(),
										view_currentScreen.getTop(), paint);
							}
							if (bmp_nextScreen != null) {
								canvas.drawBitmap(bmp_nextScreen,
										view_currentScreen.getLeft() - view_nextScreen.getWidth(),
										view_nextScreen.getTop(), paint);
							}
						} else if (tempNextScreen == childCount) {
							// 绘制最右屏幕内容
							final View view_currentScreen = getChildAt(currentScreen);
							final Bitmap bmp_currentScreen = view_currentScreen.getDrawingCache();
							// 绘制最左屏幕内容
							final View view_nextScreen = getChildAt(0);
							final Bitmap bmp_nextScreen = view_nextScreen.getDrawingCache();
							if (bmp_currentScreen != null) {
								canvas.drawBitmap(bmp_currentScreen, view_currentScreen.getLeft(),
										view_currentScreen.getTop(), paint);
							}
							if (bmp_nextScreen != null) {
								canvas.drawBitmap(bmp_nextScreen, view_currentScreen.getRight(),
										view_nextScreen.getTop(), paint);
							}
						} else {
							// 绘制同当前屏的上一屏或下一屏
							drawChild(canvas, getChildAt(currentScreen), drawingTime);
							drawChild(canvas, getChildAt(tempNextScreen), drawingTime);
						}
					}
					// 绘制手指还没有抬起时的屏幕动画
				} else {
					// During a drag, the heading screen is recomputed from scrollX each frame and
					// kept for the release animation.
					tempNextScreen = nowFingerDestination();
					// 向右翻页到屏幕最左，手指没有抬起
					if (currentScreen == 0 && tempNextScreen == -1) {
						// 绘制最左屏幕内容
						final View view_currentScreen = getChildAt(currentScreen);
						final Bitmap bmp_currentScreen = view_currentScreen.getDrawingCache();
						// 绘制最右屏幕内容
						final View view_nextScreen = getChildAt(childCount - 1);
						final Bitmap bmp_nextScreen = view_nextScreen.getDrawingCache();
						if (bmp_currentScreen != null) {
							canvas.drawBitmap(bmp_currentScreen, view_currentScreen.getLeft(),
									view_currentScreen.getTop(), paint);
						}
						if (bmp_nextScreen != null) {
							canvas.drawBitmap(bmp_nextScreen, view_currentScreen.getLeft() - view_nextScreen.getWidth(),
									view_nextScreen.getTop(), paint);
						}
						// 向左翻页到屏幕最右，手指没有抬起
					} else if (currentScreen == childCount - 1 && tempNextScreen == childCount) {
						// 绘制最右屏幕内容
						final View view_currentScreen = getChildAt(currentScreen);
						final Bitmap bmp_currentScreen = view_currentScreen.getDrawingCache();
						// 绘制最左屏幕内容
						final View view_nextScreen = getChildAt(0);
						final Bitmap bmp_nextScreen = view_nextScreen.getDrawingCache();
						if (bmp_currentScreen != null) {
							canvas.drawBitmap(bmp_currentScreen, view_currentScreen.getLeft(),
									view_currentScreen.getTop(), paint);
						}
						if (bmp_nextScreen != null) {
							canvas.drawBitmap(bmp_nextScreen, view_currentScreen.getRight(), view_nextScreen.getTop(),
									paint);
						}
						// 同上一屏，手指没有抬起
					} else if (tempNextScreen >= 0 && tempNextScreen < childCount
							&& Math.abs(currentScreen - tempNextScreen) == 1) {
						// 绘制上一屏和下一屏
						drawChild(canvas, getChildAt(currentScreen), drawingTime);
						drawChild(canvas, getChildAt(tempNextScreen), drawingTime);
						// 同当前屏，手指没有抬起
					} else if (currentScreen == tempNextScreen) {
						// 绘制当前屏幕内容
						drawChild(canvas, getChildAt(currentScreen), drawingTime);
					}
				}

			} else {
				// 手指抬起后的切屏动画
				if (nextScreen != INVALID_SCREEN) {
					// 切到上一屏或下一屏
					if (nextScreen >= 0 && nextScreen < childCount && Math.abs(currentScreen - nextScreen) == 1) {
						// 绘制上一屏和下一屏
						drawChild(canvas, getChildAt(currentScreen), drawingTime);
						// Without looping, an adjacent snap draws the two screens it crosses.
						drawChild(canvas, getChildAt(nextScreen), drawingTime);
						// 回到当前屏
					} else if (currentScreen == nextScreen) {
						// 绘制当前屏幕内容
						drawChild(canvas, getChildAt(currentScreen), drawingTime);
						if (tempNextScreen != -1 || tempNextScreen != childCount) {
							drawChild(canvas, getChildAt(tempNextScreen), drawingTime);
						}
					} else {
						// 绘制所有屏幕
						for (int i = 0; i < childCount; i++) {
							// A jump over more than one screen draws every child, since any of
							// them can pass through view.
							drawChild(canvas, getChildAt(i), drawingTime);
						}
					}
				} else {
					// Without looping, nowFingerDestination clamps its result into the child
					// range.
					tempNextScreen = nowFingerDestination();
					// 向右翻页到屏幕最左，手指没有抬起
					if (currentScreen == 0 && tempNextScreen == -1) {
						drawChild(canvas, getChildAt(currentScreen), drawingTime);
						// 向左翻页到屏幕最右，手指没有抬起
					} else if (currentScreen == childCount - 1 && tempNextScreen == childCount) {
						drawChild(canvas, getChildAt(currentScreen), drawingTime);
						// 同上一屏，手指没有抬起
					} else if (tempNextScreen >= 0 && tempNextScreen < childCount
							&& Math.abs(currentScreen - tempNextScreen) == 1) {
						// 绘制上一屏和下一屏
						drawChild(canvas, getChildAt(currentScreen), drawingTime);
						// Drag toward a neighbour: the current and neighbouring screens are both
						// visible.
						drawChild(canvas, getChildAt(tempNextScreen), drawingTime);
						// 同当前屏，手指没有抬起
					} else if (currentScreen == tempNextScreen) {
						// 绘制当前屏幕内容
						drawChild(canvas, getChildAt(currentScreen), drawingTime);
					}
				}
			}
		}
	}

	// 是否分发消息给子View，如果需要分发给子View则返回false，否则返回true
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 如果处理触摸消息
		if (handleTouchEvent) {
			final int action = ev.getAction();

			// While the current screen is a CellLayout with a dragItemView, touches stay with the
			// children.
			View v = getChildAt(currentScreen);
			if (v instanceof CellLayout) {
				if (((CellLayout) v).dragItemView != null) {
					return false;
				}
			}
			// Once scrolling has started, later moves are intercepted without checking slop again.
			if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
				return true;
			}

			final float x = ev.getX();
			final float y = ev.getY();

			switch (action) {

			case MotionEvent.ACTION_DOWN:
				// On down, a scroll still running sets the state to scrolling, so the pager
				// intercepts at once and the user can catch the moving page.
				lastMotionX = x;
				lastMotionY = y;
				allowLongPress = true;
				// 如果还没有滑动停止，则touchState为scrolling，否则为rest
				touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
				// 点击回调
				performDown(System.currentTimeMillis());
				break;
			case MotionEvent.ACTION_MOVE:
				int xDiff = (int) Math.abs(x - lastMotionX);
				int yDiff = (int) Math.abs(y - lastMotionY);
				// Movement past slop in either axis cancels long presses, but only horizontal
				// movement makes the pager take the gesture.
				boolean xMoved = xDiff > touchSlop;
				boolean yMoved = yDiff > touchSlop;
				if (xMoved || yMoved) {
					if (xMoved) {
						touchState = TOUCH_STATE_SCROLLING;
						enableChildrenCache();
					}
					if (allowLongPress) {
						allowLongPress = false;
						// Try canceling the long press. It could also have been
						// scheduled
						// by a distant descendant, so use the allowLongPress
						// flag to block
						// everything
						final View currentScreen = getChildAt(this.currentScreen);
						clearLongClick(currentScreen);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Up or cancel ends the gesture and fires the touch-up callback with the current
				// wall-clock time.
				touchState = TOUCH_STATE_REST;
				allowLongPress = false;
				// 点击撤销回调
				performUp(System.currentTimeMillis());
				break;

			}
			// Returning true sends the rest of the gesture to onTouchEvent and cancels it for the
			// children.
			return touchState != TOUCH_STATE_REST;
		}
		return false;
	}

	/**
	 * 设置触摸点击调用接口
	 * 
	 * @param onClickListener
	 */
	public void setOnTouchDownListener(OnTouchDownListener onClickListener) {
		this.onTouchDownListener = onClickListener;
	}

	/**
	 * 点击事件回调函数
	 * 
	 * @param time
	 *            点击事件的systemTime
	 * @return true 有点击监听ClickListener false 没有设置
	 */
	public boolean performDown(long time) {
		// Returns whether a listener was set; the pager itself is passed as the view.
		if (onTouchDownListener != null) {
			onTouchDownListener.onClick(FlipLayout.this, time);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * OnClickListener回调接口
	 */
	private OnTouchDownListener onTouchDownListener;

	/**
	 * 点击事件接口
	 */
	public interface OnTouchDownListener {
		/**
		 * time is the System.currentTimeMillis value taken when the down event was intercepted.
		 */
		public void onClick(View v, long time);
	}

	/**
	 * 设置触摸点击调用接口
	 * 
	 * @param onClickListener
	 */
	public void setOnTouchUpListener(OnTouchUpListener onClickListener) {
		this.onTouchUpListener = onClickListener;
	}

	/**
	 * 点击事件回调函数
	 * 
	 * @param time
	 *            点击事件的systemTime
	 * @return true 有点击监听ClickListener false 没有设置
	 */
	public boolean performUp(long time) {
		// Same contract as performDown, for the up or cancel event.
		if (onTouchUpListener != null) {
			onTouchUpListener.onClick(FlipLayout.this, time);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * OnClickListener回调接口
	 */
	private OnTouchUpListener onTouchUpListener;

	/**
	 * 点击事件接口
	 */
	public interface OnTouchUpListener {
		public void onClick(View v, long time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果处理触摸消息
		if (handleTouchEvent) {
			// Obtained lazily for each gesture and recycled on up, so a new down starts with a
			// fresh tracker.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(event);

			final int action = event.getAction();
			final float x = event.getX();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Stops the running snap where the page is; the next computeScroll then finds the
				// scroller finished.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				lastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// The row follows the finger: moving left from x 300 to 280 scrolls right by 20.
				int deltaX = (int) (lastMotionX - x);
				lastMotionX = x;
				scrollBy(deltaX, 0);
				touchState = TOUCH_STATE_SCROLLING;
				break;
			case MotionEvent.ACTION_UP:
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Velocity in pixels per second, capped at the system's maximum fling speed.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);

				float velocityX = velocityTracker.getXVelocity();

				// A positive velocity means the finger moved right, so the previous screen is
				// shown. vs is 500 / velocity: 1500 gives about 0.33, so faster flings animate
				// faster. The target is based on currentScreen, not on scrollX.
				if (velocityX > SNAP_VELOCITY) {
					// Fling enough to move left
					final float s = Math.abs(SNAP_VELOCITY / velocityX);
					goToScreen(getCurrentScreen() - 1, s);
				} else if (velocityX < -SNAP_VELOCITY) {
					// Fling enough to move right
					final float s = Math.abs(SNAP_VELOCITY / velocityX);
					goToScreen(getCurrentScreen() + 1, s);
				} else {
					// A slow release snaps to whichever screen is nearest to the scroll position.
					goToDestination();
				}

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				touchState = TOUCH_STATE_REST;

				break;
			case MotionEvent.ACTION_CANCEL:
				touchState = TOUCH_STATE_REST;
				break;
			}
			return true;
		}
		return false;
	}

	public void addItem(StateListDrawable img, OnClickListener listener) {
		// Each child is treated as a LinearLayout row of buttons.
		int screenNum = getChildCount();
		System.out.println("screenNum:" + screenNum);
		LinearLayout ll;
		// Buttons fill the last row until it holds ITEM_NUM_P_SCREEN; with 5 per screen, 7 items
		// make rows of 5 and 2.
		if (screenNum > 0 && ((LinearLayout) getChildAt(screenNum - 1)).getChildCount() < ITEM_NUM_P_SCREEN) {
			ll = (LinearLayout) getChildAt(screenNum - 1);
		} else {
			ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			// These plain layout params fail checkLayoutParams, so addView converts them through
			// generateLayoutParams into margin params with zero margins, which onLayout needs.
			ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			addView(ll);
		}
		Button mButton = new Button(ll.getContext());
		// The LinearLayout converts these params to its own type when the button is added.
		mButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mButton.setBackgroundDrawable(img);
		mButton.setOnClickListener(listener);
		ll.addView(mButton);
	}
	
	public StateListDrawable getStateListDrawable(Integer[] mImageIds){
		StateListDrawable bg = new StateListDrawable();

		// Needs at least three ids, in the order normal, selected, pressed; the drawables are
		// loaded through MyApplication.res.
		Drawable normal = MyApplication.res.getDrawable(mImageIds[0]);
		Drawable selected = MyApplication.res.getDrawable(mImageIds[1]);
		Drawable pressed = MyApplication.res.getDrawable(mImageIds[2]);

		// A StateListDrawable uses the first state set that matches, so pressed comes first,
		// focused next, and the empty set last as the fallback.
		bg.addState(Button.PRESSED_ENABLED_STATE_SET, pressed);
		bg.addState(Button.ENABLED_FOCUSED_STATE_SET, selected);
		bg.addState(Button.FOCUSED_STATE_SET, selected);
		bg.addState(Button.ENABLED_STATE_SET, normal);
		bg.addState(Button.EMPTY_STATE_SET, normal);
		return bg;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {

		// Children inflated from XML get margins read from their layout attributes.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Params that are not margin params are rejected, so addView replaces them through the
		// method below.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		// Copies width and height from the given params, with zero margins.
		return new MarginLayoutParams(p);
	}
}

package com.ixmerio.xfinder.ui.actioncontent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.tordalia.woxingtong.R;

/**
 * Two panes: the actions pane on the left and the content pane over it. showActions slides the
 * content to the right so that only a strip of it stays visible; showContent slides it back.
 * The panes come from actions_layout and content_layout, or else from the first two children.
 */
public class ActionsContentView extends ViewGroup {
	/** spacing_type: spacing is the visible strip of content (0) or the actions width (1). */
	private static final int SPACING_RIGHT_OFFSET = 0;
	/** swiping_type: swipes start only at the left edge (0) or anywhere (1). */
	private static final int SWIPING_EDGE = 0;

	private FrameLayout viewActions;
	private FrameLayout viewContent;
	private int spacingType;
	private int spacing;
	private int swipingType;
	private int swipingEdgeWidth;
	private int flingDuration;

	private boolean actionsShown = false;
	private int contentOffset = 0;
	private Scroller scroller;
	private GestureDetector gesture;
	private boolean swipeAllowed;

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionsContentView);
		spacingType = a.getInteger(R.styleable.ActionsContentView_spacing_type, SPACING_RIGHT_OFFSET);
		spacing = a.getDimensionPixelSize(R.styleable.ActionsContentView_spacing, (int) (50 * density));
		swipingType = a.getInteger(R.styleable.ActionsContentView_swiping_type, SWIPING_EDGE);
		swipingEdgeWidth = a.getDimensionPixelSize(R.styleable.ActionsContentView_swiping_edge_width,
				(int) (20 * density));
		flingDuration = a.getInteger(R.styleable.ActionsContentView_fling_duration, 250);
		int actionsLayout = a.getResourceId(R.styleable.ActionsContentView_actions_layout, 0);
		int contentLayout = a.getResourceId(R.styleable.ActionsContentView_content_layout, 0);
		a.recycle();

		viewActions = new FrameLayout(context);
		viewActions.setId(R.id.actions);
		viewContent = new FrameLayout(context);
		viewContent.setId(R.id.content);
		addView(viewActions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(viewContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LayoutInflater inflater = LayoutInflater.from(context);
		if (actionsLayout != 0) {
			inflater.inflate(actionsLayout, viewActions, true);
		}
		if (contentLayout != 0) {
			inflater.inflate(contentLayout, viewContent, true);
		}

		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				if (velocityX > 0) {
					showActions();
				} else {
					showContent();
				}
				return true;
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children written inside the tag in XML go to the actions pane, then to the content pane.
		while (getChildCount() > 2) {
			View child = getChildAt(2);
			removeViewAt(2);
			FrameLayout pane = viewActions.getChildCount() == 0 ? viewActions : viewContent;
			pane.addView(child);
		}
	}

	private int getActionsWidth(int width) {
		return spacingType == SPACING_RIGHT_OFFSET ? width - spacing : spacing;
	}

	public void showActions() {
		actionsShown = true;
		slideTo(getActionsWidth(getWidth()));
	}

	public void showContent() {
		actionsShown = false;
		slideTo(0);
	}

	private void slideTo(int offset) {
		if (getWidth() == 0) {
			// Not laid out yet: onLayout puts the content in place.
			contentOffset = offset;
			return;
		}
		scroller.forceFinished(true);
		scroller.startScroll(contentOffset, 0, offset - contentOffset, 0, flingDuration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			contentOffset = scroller.getCurrX();
			requestLayout();
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		viewActions.measure(MeasureSpec.makeMeasureSpec(getActionsWidth(width), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		viewContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		if (changed && scroller.isFinished()) {
			contentOffset = actionsShown ? getActionsWidth(width) : 0;
		}
		viewActions.layout(0, 0, viewActions.getMeasuredWidth(), b - t);
		viewContent.layout(contentOffset, 0, contentOffset + width, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			float x = ev.getX();
			// With the actions open, a touch on the visible strip of content closes them.
			if (actionsShown && x >= contentOffset) {
				showContent();
				return true;
			}
			swipeAllowed = swipingType != SWIPING_EDGE
					|| (x >= contentOffset && x < contentOffset + swipingEdgeWidth);
		}
		if (swipeAllowed) {
			gesture.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gesture.onTouchEvent(ev);
		return true;
	}
}

// Stand-in for the Baidu map SDK's MapView (outside code). It draws no map tiles, only a plain
// background with a grid that moves with the map, then its overlays; it pans on drag, reports
// taps to the overlays, and places children whose LayoutParams carry a GeoPoint at that point.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/** Centre of the map; starts on Beijing. */
	private volatile GeoPoint center = new GeoPoint(39915000, 116404000);
	private volatile int zoom = 12;
	private boolean traffic;
	private boolean builtInZoomControls;
	private boolean drawOverlayWhenZooming = true;
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final Projection projection = new Projection(this);
	private final MapController controller = new MapController(this);
	private final Paint paint = new Paint();

	private boolean overlayGesture;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null, 0);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		// The map takes gestures unless the layout says otherwise.
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "clickable") == null) {
			setClickable(true);
		}
	}

	public int getZoomLevel() {
		return zoom;
	}

	public MapController getController() {
		return controller;
	}

	/** The projection follows the view's current centre and zoom, so it may be kept. */
	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	GeoPoint getMapCenter() {
		return center;
	}

	/**
	 * Only the flag is stored and no zoom buttons appear, whereas the real MapView shows its
	 * built-in zoom controls when this is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/**
	 * The flag is stored but never read: this stub has no zoom animation, so overlays are drawn in
	 * every frame whatever it says.
	 */
	public void setDrawOverlayWhenZooming(boolean on) {
		drawOverlayWhenZooming = on;
	}

	public boolean isTraffic() {
		return traffic;
	}

	/**
	 * Only the background tint in onDraw changes, whereas the real MapView shows a live traffic
	 * layer over the map.
	 */
	public void setTraffic(boolean on) {
		traffic = on;
		postInvalidate();
	}

	void moveTo(GeoPoint point, int zoomLevel) {
		center = point;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		if (Looper.myLooper() == Looper.getMainLooper()) {
			requestLayout();
			invalidate();
		} else {
			post(this::requestLayout);
			postInvalidate();
		}
	}

	int viewWidth() {
		int w = getWidth();
		return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		int h = getHeight();
		return h > 0 ? h : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(traffic ? 0xFFF2EFE6 : 0xFFEEEEE8);
		paint.reset();
		paint.setColor(0xFFD8D8D0);
		paint.setStrokeWidth(1);
		int w = getWidth(), h = getHeight();
		int step = Projection.TILE_SIZE;
		int ox = (int) Math.floorMod((long) -Math.round(Projection.worldX(center.getLongitudeE6(), zoom) - w / 2.0), step);
		int oy = (int) Math.floorMod((long) -Math.round(Projection.worldY(center.getLatitudeE6(), zoom) - h / 2.0), step);
		for (int x = ox; x < w; x += step) {
			canvas.drawLine(x, 0, x, h, paint);
		}
		for (int y = oy; y < h; y += step) {
			canvas.drawLine(0, y, w, y, paint);
		}
		long when = System.currentTimeMillis();
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false, when);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable() || !isEnabled()) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			overlayGesture = false;
			dragging = false;
			downX = lastX = event.getX();
			downY = lastY = event.getY();
		}
		// Overlays see every event first, topmost first; one that takes an event keeps the
		// gesture from panning or tapping the map.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				overlayGesture = true;
				invalidate();
				return true;
			}
		}
		if (overlayGesture) {
			return true;
		}
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)) {
				dragging = true;
			}
			if (dragging) {
				panBy(lastX - event.getX(), lastY - event.getY());
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				panBy(lastX - event.getX(), lastY - event.getY());
			} else {
				tap((int) event.getX(), (int) event.getY());
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void panBy(float dx, float dy) {
		double wx = Projection.worldX(center.getLongitudeE6(), zoom) + dx;
		double wy = Projection.worldY(center.getLatitudeE6(), zoom) + dy;
		moveTo(new GeoPoint(Projection.latE6(wy, zoom), Projection.lngE6(wx, zoom)), zoom);
	}

	/** Offers the tapped point to the overlays, topmost first, until one takes it. */
	private void tap(int x, int y) {
		GeoPoint p = projection.fromPixels(x, y);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(p, this)) {
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren();
	}

	/** Puts each child at its point, so children follow the map as it moves. */
	private void placeChildren() {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int x = 0, y = 0, align = LayoutParams.TOP_LEFT;
			if (lp instanceof LayoutParams) {
				LayoutParams mlp = (LayoutParams) lp;
				align = mlp.alignment;
				if (mlp.point != null) {
					projection.toPixels(mlp.point, p);
					x = p.x + mlp.x;
					y = p.y + mlp.y;
				} else {
					x = mlp.x;
					y = mlp.y;
				}
			}
			if ((align & LayoutParams.CENTER_HORIZONTAL) != 0 && (align & LayoutParams.LEFT) != LayoutParams.LEFT) {
				x -= w / 2;
			} else if ((align & LayoutParams.RIGHT) == LayoutParams.RIGHT) {
				x -= w;
			}
			if ((align & LayoutParams.BOTTOM) == LayoutParams.BOTTOM) {
				y -= h;
			} else if ((align & LayoutParams.CENTER_VERTICAL) != 0 && (align & LayoutParams.TOP) != LayoutParams.TOP) {
				y -= h / 2;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	/** Places a child with its alignment point on a GeoPoint, moved by (x, y) pixels. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		static final int LEFT = 3;
		static final int RIGHT = 5;
		static final int TOP = 48;
		static final int BOTTOM = 80;
		static final int CENTER_HORIZONTAL = 1;
		static final int CENTER_VERTICAL = 16;
		static final int TOP_LEFT = TOP | LEFT;
		public static final int BOTTOM_CENTER = BOTTOM | CENTER_HORIZONTAL;

		GeoPoint point;
		int x;
		int y;
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}

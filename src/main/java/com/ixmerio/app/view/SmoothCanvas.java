/*
 * Wraps another Canvas and passes each state, transform, clip and query call straight to delegate.
 * Each bitmap and nine-patch draw is passed on with a paint that has bitmap filtering and
 * anti-aliasing switched on. Other draw calls keep the caller's paint exactly as given. This
 * subclass draws nothing into a surface of its own, so delegate must be set before any call except
 * isHardwareAccelerated. Because the field is public, the same instance can be pointed at another
 * canvas without building a new wrapper.
 */
package com.ixmerio.app.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * Forwards every draw call to delegate, drawing bitmaps with filtering and anti-aliasing so
 * that rotated children stay smooth.
 */
public class SmoothCanvas extends Canvas {
	/**
	 * Receives every forwarded call and must be non-null whenever one runs; callers assign it
	 * directly.
	 */
	public Canvas delegate;

	/**
	 * Used when a bitmap or nine-patch draw passes no paint. Nothing changes it after
	 * construction, so every null-paint draw gets the same two flags.
	 */
	private final Paint mSmooth = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	/**
	 * Returns mSmooth for null, otherwise a fresh copy with the two flags set, so the caller's
	 * paint keeps its own flags. A copy is made on each call, even when the flags are already on.
	 */
	private Paint smooth(Paint paint) {
		if (paint == null) {
			return mSmooth;
		}
		Paint p = new Paint(paint);
		p.setFilterBitmap(true);
		p.setAntiAlias(true);
		return p;
	}

	/**
	 * Canvas's own constructor asks this before any delegate is set; then it is a plain software
	 * canvas.
	 */
	@Override
	public boolean isHardwareAccelerated() {
		// Gives false while delegate is still null.
		return delegate != null && delegate.isHardwareAccelerated();
	}

	@Override
	public int getWidth() {
		// Size, density and opacity all come from the delegate.
		return delegate.getWidth();
	}

	@Override
	public int getHeight() {
		return delegate.getHeight();
	}

	@Override
	public int getDensity() {
		return delegate.getDensity();
	}

	@Override
	public void setDensity(int density) {
		delegate.setDensity(density);
	}

	@Override
	public boolean isOpaque() {
		return delegate.isOpaque();
	}

	@Override
	public int save() {
		// The save stack lives in the delegate, so counts returned here line up with restore and
		// restoreToCount calls made on either canvas.
		return delegate.save();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int save(int saveFlags) {
		// The flag-taking forms of save, saveLayer and saveLayerAlpha forward their flags as
		// given.
		return delegate.save(saveFlags);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int saveLayer(RectF bounds, Paint paint, int saveFlags) {
		return delegate.saveLayer(bounds, paint, saveFlags);
	}

	@Override
	public int saveLayer(RectF bounds, Paint paint) {
		// Layer paints are passed unchanged; only bitmap and nine-patch draws get the smoothing
		// paint.
		return delegate.saveLayer(bounds, paint);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags) {
		return delegate.saveLayer(left, top, right, bottom, paint, saveFlags);
	}

	@Override
	public int saveLayer(float left, float top, float right, float bottom, Paint paint) {
		return delegate.saveLayer(left, top, right, bottom, paint);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int saveLayerAlpha(RectF bounds, int alpha, int saveFlags) {
		return delegate.saveLayerAlpha(bounds, alpha, saveFlags);
	}

	@Override
	public int saveLayerAlpha(RectF bounds, int alpha) {
		return delegate.saveLayerAlpha(bounds, alpha);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int saveFlags) {
		return delegate.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags);
	}

	@Override
	public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha) {
		return delegate.saveLayerAlpha(left, top, right, bottom, alpha);
	}

	@Override
	public void restore() {
		delegate.restore();
	}

	@Override
	public int getSaveCount() {
		return delegate.getSaveCount();
	}

	@Override
	public void restoreToCount(int saveCount) {
		delegate.restoreToCount(saveCount);
	}

	@Override
	public void translate(float dx, float dy) {
		// Transforms change the delegate's matrix, and the smoothed bitmap draws are then
		// resampled under that matrix.
		delegate.translate(dx, dy);
	}

	@Override
	public void scale(float sx, float sy) {
		delegate.scale(sx, sy);
	}

	@Override
	public void rotate(float degrees) {
		delegate.rotate(degrees);
	}

	@Override
	public void skew(float sx, float sy) {
		delegate.skew(sx, sy);
	}

	@Override
	public void concat(Matrix matrix) {
		delegate.concat(matrix);
	}

	@Override
	public void setMatrix(Matrix matrix) {
		delegate.setMatrix(matrix);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void getMatrix(Matrix ctm) {
		delegate.getMatrix(ctm);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean clipRect(RectF rect, Region.Op op) {
		// Clips that take a Region.Op are forwarded as they are; whether the delegate accepts a
		// given op is decided by the delegate.
		return delegate.clipRect(rect, op);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean clipRect(Rect rect, Region.Op op) {
		return delegate.clipRect(rect, op);
	}

	@Override
	public boolean clipRect(RectF rect) {
		return delegate.clipRect(rect);
	}

	@Override
	public boolean clipRect(Rect rect) {
		return delegate.clipRect(rect);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
		return delegate.clipRect(left, top, right, bottom, op);
	}

	@Override
	public boolean clipRect(float left, float top, float right, float bottom) {
		return delegate.clipRect(left, top, right, bottom);
	}

	@Override
	public boolean clipRect(int left, int top, int right, int bottom) {
		return delegate.clipRect(left, top, right, bottom);
	}

	@Override
	public boolean clipOutRect(RectF rect) {
		// The clip-out forms subtract the shape from the delegate's current clip.
		return delegate.clipOutRect(rect);
	}

	@Override
	public boolean clipOutRect(Rect rect) {
		return delegate.clipOutRect(rect);
	}

	@Override
	public boolean clipOutRect(float left, float top, float right, float bottom) {
		return delegate.clipOutRect(left, top, right, bottom);
	}

	@Override
	public boolean clipOutRect(int left, int top, int right, int bottom) {
		return delegate.clipOutRect(left, top, right, bottom);
	}

	@Override
	public boolean clipPath(Path path) {
		return delegate.clipPath(path);
	}

	@Override
	public boolean clipOutPath(Path path) {
		return delegate.clipOutPath(path);
	}

	@Override
	public DrawFilter getDrawFilter() {
		// Draw filters live on the delegate, so one set there also acts on the smoothed paints.
		return delegate.getDrawFilter();
	}

	@Override
	public void setDrawFilter(DrawFilter filter) {
		delegate.setDrawFilter(filter);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean quickReject(RectF rect, EdgeType type) {
		// Rejection is tested against the delegate's clip and matrix.
		return delegate.quickReject(rect, type);
	}

	@Override
	public boolean quickReject(RectF rect) {
		return delegate.quickReject(rect);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean quickReject(float left, float top, float right, float bottom, EdgeType type) {
		return delegate.quickReject(left, top, right, bottom, type);
	}

	@Override
	public boolean quickReject(float left, float top, float right, float bottom) {
		return delegate.quickReject(left, top, right, bottom);
	}

	@Override
	public boolean getClipBounds(Rect bounds) {
		return delegate.getClipBounds(bounds);
	}

	@Override
	public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
		// Shape draws keep the caller's paint, so their anti-aliasing is left to the caller.
		delegate.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
	}

	@Override
	public void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle,
			boolean useCenter, Paint paint) {
		delegate.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint);
	}

	@Override
	public void drawARGB(int a, int r, int g, int b) {
		// Colour fills take no paint and pass straight through.
		delegate.drawARGB(a, r, g, b);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		// Bitmap draws swap in the smoothed paint. With a null paint the bitmap is drawn with
		// mSmooth rather than with no paint.
		delegate.drawBitmap(bitmap, left, top, smooth(paint));
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
		delegate.drawBitmap(bitmap, src, dst, smooth(paint));
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		delegate.drawBitmap(bitmap, src, dst, smooth(paint));
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
		// In the matrix form a rotated or scaled bitmap is resampled, so filtering shows most
		// here.
		delegate.drawBitmap(bitmap, matrix, smooth(paint));
	}

	@Override
	public void drawPatch(NinePatch patch, Rect dst, Paint paint) {
		// Nine-patches get the same smoothing as bitmaps, so stretched backgrounds are filtered
		// too.
		delegate.drawPatch(patch, dst, smooth(paint));
	}

	@Override
	public void drawPatch(NinePatch patch, RectF dst, Paint paint) {
		delegate.drawPatch(patch, dst, smooth(paint));
	}

	@Override
	public void drawCircle(float cx, float cy, float radius, Paint paint) {
		delegate.drawCircle(cx, cy, radius, paint);
	}

	@Override
	public void drawColor(int color) {
		delegate.drawColor(color);
	}

	@Override
	public void drawColor(int color, android.graphics.PorterDuff.Mode mode) {
		delegate.drawColor(color, mode);
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
		delegate.drawLine(startX, startY, stopX, stopY, paint);
	}

	@Override
	public void drawLines(float[] pts, int offset, int count, Paint paint) {
		delegate.drawLines(pts, offset, count, paint);
	}

	@Override
	public void drawLines(float[] pts, Paint paint) {
		delegate.drawLines(pts, paint);
	}

	@Override
	public void drawOval(RectF oval, Paint paint) {
		delegate.drawOval(oval, paint);
	}

	@Override
	public void drawOval(float left, float top, float right, float bottom, Paint paint) {
		delegate.drawOval(left, top, right, bottom, paint);
	}

	@Override
	public void drawPaint(Paint paint) {
		delegate.drawPaint(paint);
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		delegate.drawPath(path, paint);
	}

	@Override
	public void drawPoint(float x, float y, Paint paint) {
		delegate.drawPoint(x, y, paint);
	}

	@Override
	public void drawPoints(float[] pts, int offset, int count, Paint paint) {
		delegate.drawPoints(pts, offset, count, paint);
	}

	@Override
	public void drawPoints(float[] pts, Paint paint) {
		delegate.drawPoints(pts, paint);
	}

	@Override
	public void drawRect(RectF rect, Paint paint) {
		delegate.drawRect(rect, paint);
	}

	@Override
	public void drawRect(Rect r, Paint paint) {
		delegate.drawRect(r, paint);
	}

	@Override
	public void drawRect(float left, float top, float right, float bottom, Paint paint) {
		delegate.drawRect(left, top, right, bottom, paint);
	}

	@Override
	public void drawRGB(int r, int g, int b) {
		delegate.drawRGB(r, g, b);
	}

	@Override
	public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
		delegate.drawRoundRect(rect, rx, ry, paint);
	}

	@Override
	public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
		delegate.drawRoundRect(left, top, right, bottom, rx, ry, paint);
	}

	@Override
	public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
		// Text keeps the caller's paint; anti-aliasing is not forced on it.
		delegate.drawText(text, index, count, x, y, paint);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		delegate.drawText(text, x, y, paint);
	}

	@Override
	public void drawText(String text, int start, int end, float x, float y, Paint paint) {
		delegate.drawText(text, start, end, x, y, paint);
	}

	@Override
	public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
		delegate.drawText(text, start, end, x, y, paint);
	}

	@Override
	public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
			float x, float y, boolean isRtl, Paint paint) {
		// Text runs pass their context range and direction unchanged.
		delegate.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
	}

	@Override
	public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
			float x, float y, boolean isRtl, Paint paint) {
		delegate.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
	}

	@Override
	public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
		// Text along a path also keeps the caller's paint.
		delegate.drawTextOnPath(text, path, hOffset, vOffset, paint);
	}
}

// Stand-in for the achartengine library's GraphicalView (outside code): a view that draws an XY
// chart (axes scaled to the renderer's ranges, labels, titles, legend and the series as bars or lines).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * No touch handling is overridden, so the chart cannot be panned or zoomed by gesture, whereas the
 * library's GraphicalView pans and zooms on touch when its renderer allows it.
 */
public class GraphicalView extends View {
	enum Kind {
		BAR, RANGE_BAR, LINE
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Kind kind;
	private final String dateFormat;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final double DAY = 24 * 3600 * 1000.0;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			Kind kind, String dateFormat) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.kind = kind;
		this.dateFormat = dateFormat;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = renderer;
		int w = getWidth(), h = getHeight();
		int[] m = r.getMargins();
		// The legend goes below the X labels and title.
		float legend = r.isShowLegend() ? r.getLegendTextSize() * 2 + r.getLabelsTextSize() + r.getAxisTitleTextSize() : 0;
		float left = m[1], top = m[0], right = w - m[3], bottom = h - m[2] - legend;
		if (right <= left || bottom <= top) {
			return;
		}
		canvas.drawColor(r.getBackgroundColor());
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(0, 0, w, top, paint);
		canvas.drawRect(0, bottom, w, h, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, w, bottom, paint);

		double[] range = range();
		double xMin = range[0], xMax = range[1], yMin = range[2], yMax = range[3];
		float sx = (float) ((right - left) / (xMax - xMin));
		float sy = (float) ((bottom - top) / (yMax - yMin));

		// Y labels and grid.
		paint.setTextSize(r.getLabelsTextSize());
		paint.setColor(r.getYLabelsColor(0));
		paint.setTextAlign(r.getYLabelsAlign());
		float yLabelX = r.getYLabelsAlign() == Paint.Align.RIGHT ? left - 4 : r.getYLabelsAlign() == Paint.Align.LEFT ? 2 : left / 2;
		if (r.getYLabels() > 0) {
			double step = niceStep(yMax - yMin, r.getYLabels());
			for (double v = Math.ceil(yMin / step) * step; v <= yMax + step / 1000; v += step) {
				float y = bottom - (float) (v - yMin) * sy;
				paint.setColor(r.getYLabelsColor(0));
				canvas.drawText(number(v), yLabelX, y + r.getLabelsTextSize() / 3, paint);
				if (r.isShowGrid()) {
					paint.setColor(r.getAxesColor() & 0x40FFFFFF);
					canvas.drawLine(left, y, right, y, paint);
				}
			}
		}
		// X labels: text labels where given, numbers (or dates) for the label count.
		paint.setColor(r.getXLabelsColor());
		paint.setTextAlign(r.getXLabelsAlign());
		float xLabelY = bottom + r.getLabelsTextSize() + 4;
		for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
			if (e.getKey() >= xMin && e.getKey() <= xMax) {
				canvas.drawText(e.getValue(), left + (float) (e.getKey() - xMin) * sx, xLabelY, paint);
			}
		}
		if (r.getXLabels() > 0) {
			if (dateFormat != null) {
				// Whole days apart, from the first x value.
				SimpleDateFormat f = new SimpleDateFormat(dateFormat);
				double step = DAY * Math.max(1, Math.ceil((xMax - xMin) / DAY / r.getXLabels()));
				for (double v = xMin; v <= xMax + step / 1000; v += step) {
					canvas.drawText(f.format(new Date(Math.round(v))), left + (float) (v - xMin) * sx, xLabelY, paint);
				}
			} else {
				double step = niceStep(xMax - xMin, r.getXLabels());
				for (double v = Math.ceil(xMin / step) * step; v <= xMax + step / 1000; v += step) {
					canvas.drawText(number(v), left + (float) (v - xMin) * sx, xLabelY, paint);
				}
			}
		}

		// Series, clipped to the plot area.
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		int count = Math.min(dataset.getSeriesCount(), r.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = r.getSeriesRendererAt(s);
			if (kind == Kind.LINE) {
				drawLine(canvas, series, sr, left, bottom, sx, sy, xMin, yMin);
			} else {
				drawBars(canvas, series, sr, s, count, left, bottom, sx, sy, xMin, yMin);
			}
		}
		canvas.restore();

		// Axes.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setStyle(Paint.Style.FILL);

		// Titles.
		paint.setColor(r.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.getChartTitleTextSize());
		canvas.drawText(r.getChartTitle(), w / 2f, Math.max(r.getChartTitleTextSize(), top / 2 + r.getChartTitleTextSize() / 3), paint);
		paint.setTextSize(r.getAxisTitleTextSize());
		canvas.drawText(r.getXTitle(), (left + right) / 2, xLabelY + r.getAxisTitleTextSize() + 2, paint);
		canvas.save();
		canvas.rotate(-90, r.getAxisTitleTextSize(), (top + bottom) / 2);
		canvas.drawText(r.getYTitle(), r.getAxisTitleTextSize(), (top + bottom) / 2, paint);
		canvas.restore();
		if (r.isShowLegend()) {
			drawLegend(canvas, count, left, h - r.getLegendTextSize());
		}
	}

	/** xMin, xMax, yMin, yMax: the renderer's, or from the data where it sets none. */
	private double[] range() {
		double[] d = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				d[0] = Math.min(d[0], series.getX(i));
				d[1] = Math.max(d[1], series.getX(i));
				d[2] = Math.min(d[2], series.getY(i));
				d[3] = Math.max(d[3], series.getY(i));
			}
		}
		double[] set = { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(), renderer.getYAxisMax() };
		for (int i = 0; i < 4; i++) {
			if (!Double.isNaN(set[i])) {
				d[i] = set[i];
			} else if (d[i] == Double.MAX_VALUE || d[i] == -Double.MAX_VALUE) {
				d[i] = 0;
			}
		}
		if (d[1] <= d[0]) {
			d[1] = d[0] + 1;
		}
		if (d[3] <= d[2]) {
			d[3] = d[2] + 1;
		}
		return d;
	}

	/**
	 * Bars of several series are always placed side by side because the BarChart.Type given to
	 * ChartFactory is ignored, so STACKED gives no stacked bars here as it would in the library.
	 */
	private void drawBars(Canvas canvas, XYSeries series, SimpleSeriesRenderer sr, int index, int count,
			float left, float bottom, float sx, float sy, double xMin, double yMin) {
		boolean range = kind == Kind.RANGE_BAR;
		// Each x unit holds one bar per series, with barSpacing of a bar's width between them.
		float barWidth = (float) (sx / (count + renderer.getBarSpacing() * count + renderer.getBarSpacing()));
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(sr.getChartValuesTextSize());
		for (int i = 0; i + (range ? 1 : 0) < series.getItemCount(); i += range ? 2 : 1) {
			double low = range ? series.getY(i) : Math.max(yMin, 0);
			double high = range ? series.getY(i + 1) : series.getY(i);
			float cx = left + (float) (series.getX(i) - xMin) * sx + (index - (count - 1) / 2f) * barWidth;
			float yLow = bottom - (float) (low - yMin) * sy;
			float yHigh = bottom - (float) (high - yMin) * sy;
			if (sr.isGradientEnabled()) {
				paint.setShader(new LinearGradient(0, bottom - (float) (sr.getGradientStartValue() - yMin) * sy, 0,
						bottom - (float) (sr.getGradientStopValue() - yMin) * sy, sr.getGradientStartColor(),
						sr.getGradientStopColor(), Shader.TileMode.CLAMP));
			} else {
				paint.setColor(sr.getColor());
			}
			canvas.drawRect(cx - barWidth / 2, Math.min(yLow, yHigh), cx + barWidth / 2, Math.max(yLow, yHigh), paint);
			paint.setShader(null);
			if (sr.isDisplayChartValues()) {
				paint.setColor(sr.getColor());
				canvas.drawText(number(high), cx, Math.min(yLow, yHigh) - sr.getChartValuesSpacing(), paint);
			}
		}
	}

	private void drawLine(Canvas canvas, XYSeries series, SimpleSeriesRenderer sr,
			float left, float bottom, float sx, float sy, double xMin, double yMin) {
		int n = series.getItemCount();
		Path path = new Path();
		float[] xs = new float[n], ys = new float[n];
		for (int i = 0; i < n; i++) {
			xs[i] = left + (float) (series.getX(i) - xMin) * sx;
			ys[i] = bottom - (float) (series.getY(i) - yMin) * sy;
			if (i == 0) {
				path.moveTo(xs[i], ys[i]);
			} else {
				path.lineTo(xs[i], ys[i]);
			}
		}
		paint.setColor(sr.getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawPath(path, paint);
		XYSeriesRenderer xr = sr instanceof XYSeriesRenderer ? (XYSeriesRenderer) sr : null;
		// Only CIRCLE points get markers, whereas the library also draws its other point styles,
		// such as square, triangle and diamond.
		if (xr != null && xr.getPointStyle() == PointStyle.CIRCLE) {
			paint.setStyle(xr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < n; i++) {
				canvas.drawCircle(xs[i], ys[i], renderer.getPointSize(), paint);
			}
		}
		if (sr.isDisplayChartValues()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(sr.getChartValuesTextSize());
			for (int i = 0; i < n; i++) {
				canvas.drawText(number(series.getY(i)), xs[i], ys[i] - sr.getChartValuesSpacing(), paint);
			}
		}
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
	}

	private void drawLegend(Canvas canvas, int count, float x, float y) {
		paint.setTextSize(renderer.getLegendTextSize());
		paint.setTextAlign(Paint.Align.LEFT);
		float size = renderer.getLegendTextSize();
		for (int s = 0; s < count; s++) {
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			canvas.drawRect(x, y - size / 2, x + size, y + size / 2 - 2, paint);
			String title = dataset.getSeriesAt(s).getTitle();
			paint.setColor(renderer.getLabelsColor());
			canvas.drawText(title, x + size * 1.5f, y + size / 3, paint);
			x += size * 3 + paint.measureText(title);
		}
	}

	/** A round step (1, 2 or 5 times a power of ten) giving about count labels over the range. */
	private static double niceStep(double range, int count) {
		double raw = range / Math.max(1, count);
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		for (double f : new double[] { 1, 2, 5, 10 }) {
			if (f * mag >= raw) {
				return f * mag;
			}
		}
		return 10 * mag;
	}

	private static String number(double v) {
		return new DecimalFormat("#0.##").format(v);
	}
}

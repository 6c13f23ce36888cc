// Stand-in for the achartengine library's RangeCategorySeries (outside code): one (min, max) range
// per category, for range bar charts.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class RangeCategorySeries {
	private final String title;
	private final List<double[]> ranges = new ArrayList<double[]>();

	public RangeCategorySeries(String title) {
		this.title = title;
	}

	public synchronized void add(double minValue, double maxValue) {
		ranges.add(new double[] { minValue, maxValue });
	}

	/** Category k becomes two points at x = k + 1: its minimum, then its maximum. */
	public synchronized XYSeries toXYSeries() {
		XYSeries s = new XYSeries(title);
		for (int k = 0; k < ranges.size(); k++) {
			s.add(k + 1, ranges.get(k)[0]);
			s.add(k + 1, ranges.get(k)[1]);
		}
		return s;
	}
}

// Stand-in for the achartengine library's PointStyle (outside code): the mark drawn at each point of a line.
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * achartengine has more styles.
	 */
	CIRCLE
}

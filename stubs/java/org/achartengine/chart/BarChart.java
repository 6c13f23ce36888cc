// Stand-in for the achartengine library's BarChart (outside code); the app only names its bar type.
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		/**
		 * achartengine also has STACKED.
		 */
		DEFAULT
	}
}

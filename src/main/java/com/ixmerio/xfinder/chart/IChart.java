package com.ixmerio.xfinder.chart;

import android.content.Context;

import com.ixmerio.xfinder.ui.StatisticsView;

import org.json.JSONArray;

/**
 * Interface for a chart.
 * 
 */
public interface IChart {

	/**
	 * Map keys, presumably for listing charts by name and description.
	 */
	public static final String NAME = "name";

	public static final String DESC = "desc";

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	String getName();

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	String getDesc();

	/**
	 * Builds the chart from the daily statistics.
	 * 
	 * @param curDateString
	 * @param dayJsonArray
	 * @param getTextViewListener
	 * 
	 * @return the built chart
	 */
	public Object execute(Context context, String curDateString, JSONArray dayJsonArray, StatisticsView.GetTextViewListener getTextViewListener);
}

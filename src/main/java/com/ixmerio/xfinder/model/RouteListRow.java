/*
 * Holds a route's id and the name that RouteListAdapter shows.
 */
package com.ixmerio.xfinder.model;

public class RouteListRow {

	public RouteListRow(String routeId, String routeName) {
		this.routeId = routeId;
		this.routeName = routeName;
	}

	public String routeId;
	public String routeName;
}

/*
 * Adds a busy level, a position method, a send time and a direction to a Baidu GeoPoint. The
 * two-argument constructor leaves posMethod at 1, time null and dir 0.
 */
package com.ixmerio.xfinder.map;

import com.baidu.mapapi.GeoPoint;

public class PathPoint extends GeoPoint{
	
	public int busyLevel=0;
	/**原GPS设备------0
			 * 基站---------1*/
	public int posMethod = 1;
	public String time;	//发送时间
	public int dir = 0;
	public PathPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
		busyLevel = 0;
	}
	public PathPoint(int latitudeE6, int longitudeE6,int busyLevel, int posMethod, String time) {
		super(latitudeE6, longitudeE6);
		this.busyLevel=busyLevel;
		this.posMethod = posMethod;
		this.time = time;
	}
}

/*
 * Mutable holder for one position: raw coordinates, motion values, offsets and map coordinates.
 * Nothing here keeps these values consistent with each other.
 */
package com.ixmerio.xfinder.map;

import com.baidu.mapapi.GeoPoint;

import java.util.Date;

public class Position {
	public double latitude;
	public double longtitude;
	public int speed = 0;
	public int bearing = 0;
	public int altitude = 0;
	public long receiveTime;
	public int timeDiff;
	public int distance;
	public double offsetLng;
	public double offsetLat;
	public double mapLng;
	public double mapLat;
	public GeoPoint mapPonit;
	public Date tempDate = new Date();
}

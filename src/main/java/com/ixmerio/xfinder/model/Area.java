/*
 * Holds one monitored area: id, name, type, radius, zoom level, a start and an end point, and a
 * point list, built from the nested lat/lng Point.
 */
package com.ixmerio.xfinder.model;

/**
 * 监控区域：1 矩形，2 圆形
 */
public class Area {
	private String areaId;
	private String areaName;
	private int areaType;
	private double radius;
	private int zoomLevel;
	/**
	 * Start and end points stay null until set.
	 */
	private Point startPoint;
	private Point endPoint;
	private Point[] points;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getAreaType() {
		return areaType;
	}

	public void setAreaType(int areaType) {
		this.areaType = areaType;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}

	public void setPoints(Point[] points) {
		this.points = points;
	}

	/**
	 * Coordinates are plain doubles with no range check; lat and lng read 0 until set.
	 */
	public static class Point {
		private double lat;
		private double lng;

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}
	}
}

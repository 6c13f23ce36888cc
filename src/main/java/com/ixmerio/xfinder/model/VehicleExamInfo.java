/*
 * Plain holder for one vehicle examination record, its result and score, and the examined
 * vehicle's identity fields.
 */
package com.ixmerio.xfinder.model;

public class VehicleExamInfo {
	public String nextMaintainValue;
	public String nextMaintainNote;
	public String examTime;
	public String betweenTime;
	public int examResultType;
	public int examScore;
	public String picture;
	public String note;
	public String lpno;
	public String idName;
	public String vehicleId;
}

package com.ixmerio.xfinder.model;

/**
 * Holds one vehicle's alarm settings. AlertVehicleListAdapter checks each alarm's box only when
 * its int equals 1.
 */
public class AlertVehicleListRow {
	public String deceiveId;
	public String lpno;
	public int parkAlarm;
	public int voltageAlarm;
	public int rolloverAlarm;
	public AlertVehicleListRow(String deceiveId,String lpno,int parkAlarm,int voltageAlarm,int rolloverAlarm){
		this.deceiveId = deceiveId;
		this.lpno = lpno;
		this.parkAlarm = parkAlarm;
		this.voltageAlarm = voltageAlarm;
		this.rolloverAlarm = rolloverAlarm;
	}
}

/*
 * Holds one vehicle trouble record as public strings: code, message, comment, report time and
 * disappear time.
 */
package com.ixmerio.xfinder.model;

public class VehicleTroubleInfo {
	public String tcCode;
	public String tcComment;
	public String tcMsg;
	public String tcReportTime;
	public String tcDisappearTime;

	/**
	 * Arguments come as code, message, report time, comment, disappear time, which is not the
	 * field order.
	 */
	public VehicleTroubleInfo(String tcCode, String tcMsgs,
			String tcReportTime, String tcComment,
	String tcDisappearTime
			) {
		super();
		this.tcCode = tcCode;
		this.tcMsg = tcMsgs;
		this.tcReportTime = tcReportTime;
		this.tcComment = tcComment;
		this.tcDisappearTime = tcDisappearTime;
	}
	

}

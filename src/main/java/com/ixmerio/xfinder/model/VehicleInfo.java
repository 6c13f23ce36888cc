/*
 * Holds a vehicle's objId, lpno and idName, all defaulting to empty strings; toString prints objId
 * and lpno only.
 */
package com.ixmerio.xfinder.model;

public class VehicleInfo {
	public String objId = "";
	public String lpno = "";
	public String idName = "";

	public VehicleInfo() {

	}

	public VehicleInfo(String objId, String lpno, String idName) {
		this.objId = objId;
		this.lpno = lpno;
		this.idName = idName;
	}

	@Override
	public String toString() {
		return "objId:" + objId + " lpno:" + lpno;
	}
}

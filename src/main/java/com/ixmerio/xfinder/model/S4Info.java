/*
 * Groups a vendor id and name with a vspId, all plain strings.
 */
package com.ixmerio.xfinder.model;

public class S4Info {

	public String vendorId;
	public String vendorName;
	public String vspId;
}

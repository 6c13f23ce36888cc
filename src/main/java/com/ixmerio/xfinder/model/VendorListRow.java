/*
 * Holds one vendor entry as shown by the vendor list: id, name, address, icon URL, a category
 * number, and a map mark layer that is passed on to icon downloads.
 */
package com.ixmerio.xfinder.model;

import com.ixmerio.xfinder.map.MarkLayer;

public class VendorListRow {
	public String vendorId;
	public String name;
	public String address;
	public String icon_url;
	public int category;
	public MarkLayer markLayer;
	public VendorListRow(String vendorId, String name, String address,
			String icon_url, int category, MarkLayer markLayer) {
		this.vendorId = vendorId;
		this.name = name;
		this.address = address;
		this.icon_url = icon_url;
		this.category = category;
		this.markLayer = markLayer;
	}	
}

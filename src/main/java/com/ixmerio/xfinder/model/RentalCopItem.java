/*
 * A plain holder for one rental company: id, name, descriptive text, latitude and longitude as
 * doubles, area, address, service phone and staff. The constructor sets all fields once, with its
 * arguments in field order.
 */
package com.ixmerio.xfinder.model;

public class RentalCopItem {
	public String corpId;
	public String corpName;
	public String corpInfo;
	public String serviceNote;
	public double lat;
	public double lng;
	public String area;
	public String address;
	public String servicePhone;
	public String serviceStaff;
	public RentalCopItem(String corpId,String corpName,String corpInfo, String serviceNote,
	                        double lat,double lng, String area,String address, 	                     
	                        String servicePhone,String serviceStaff)
	{
		this.corpId = corpId;
		this.corpName = corpName;
		this.corpInfo = corpInfo;
		this.serviceNote = serviceNote;
		this.lat = lat;		
		this.lng = lng;
		this.area = area;
		this.address = address;
		this.servicePhone = servicePhone;
		this.serviceStaff = serviceStaff;		
	}
}

/*
 * Describes one list entry whose showtype decides how the adapters draw it: vehicles use the full
 * constructor, titles and alerts the title-only one, departments the corp and dept one. Fields a
 * constructor does not set keep Java defaults of null, 0 or false.
 */
package com.ixmerio.xfinder.model;

public class VehicleListRow {
	public String title;
	public int objType;
	public String objId;
	public String lpno;
	public String idName;
	public String curUser;
	public String color;
	/**
	 * Must be non-null for showtype 1 rows, because both adapters trim it before comparing.
	 */
	public String state;//车机状态
	
	/**
	 * Value 1 marks an owner; the adapters enable the detail button only for that value.
	 */
	public int isOwner;
	public boolean isOnline;
	public boolean isPublic;
	public String icon_url;
	public int showtype;
    public String deptId;
    public String deptName;
    public String corpId;
    public String corpName;
	public VehicleListRow(String title, String lpno, String idName, String objId, String curUser, String color, String state,String icon_url,int showtype, int objType, int isOwner, boolean isOnline, boolean isPublic) {
		this.title = title;
		this.lpno = lpno;
		this.idName = idName;
		this.objId = objId;
		this.curUser = curUser;
		this.color = color;
		this.state = state;
		this.icon_url = icon_url;
		this.showtype = showtype;
		this.objType = objType;
		this.isOwner = isOwner;
		this.isOnline = isOnline;
		this.isPublic = isPublic;
	}
	public VehicleListRow(String title, int showtype){
		this.title = title;
		this.showtype = showtype;
	}
	public VehicleListRow(String corpId,String corpName,String deptId,String deptName,int showtype){
		this.corpId = corpId;
		this.corpName = corpName;
		this.deptId = deptId;
		this.deptName = deptName;
		this.showtype = showtype;
	}
}

package com.ixmerio.xfinder.model;

/**
 * One row of the settings menu: the text shown, the tab it opens and a description.
 */
public class SystemManageListRow {
	public String name;
	/**
	 * tag names the tab this row opens. name is the text shown.
	 */
	public String tag;
	public String desc;

	public SystemManageListRow(String name, String tag, String desc) {
		this.name = name;
		this.tag = tag;
		this.desc = desc;
	}
}

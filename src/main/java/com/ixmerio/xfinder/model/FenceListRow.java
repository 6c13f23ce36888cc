package com.ixmerio.xfinder.model;

/**
 * Holds one fence's id, name and is4Mobile flag; FenceListAdapter shows only the name.
 */
public class FenceListRow {
	public String fenceId;
	public String name;
	public int is4Mobile;
	public FenceListRow(String fenceId,String name,int is4Mobile){
		this.fenceId = fenceId;
		this.name = name;
		this.is4Mobile = is4Mobile;
	}
}

/*
 * Carries an object, a flag for whether to show a message, and an event id.
 */
package com.ixmerio.xfinder.model;

public class MyMessage {
	public Object obj;
	public boolean showMessage;
	public int EventId;
	public MyMessage(Object obj,boolean bool,int intt ){
		this.obj=obj;
		this.showMessage=bool;
		this.EventId=intt;
	}
}

/*
 * Plain data holder whose public fields describe one message record.
 */
package com.ixmerio.xfinder.db;

public class MessageInfo {

	public String _id;
	public String user;
	public int msgtype;
	public int isread;
	public String msgbody;
	public String localtime;

}

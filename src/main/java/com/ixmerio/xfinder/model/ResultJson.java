/*
 * Holds a parsed server reply. eventId, result, pageSize, pageNo and count start at
 * Integer.MIN_VALUE until set; pages starts at 0, and resultNote and detail start null.
 */
package com.ixmerio.xfinder.model;

import org.json.JSONObject;

public class ResultJson {
	public int eventId;
	public int result;
	public Object tag;
	public String resultNote;
	public int pageSize;
	public int pageNo;
	public int count;
	public int pages;
	public JSONObject detail;
	
	public ResultJson()
	{
		eventId = Integer.MIN_VALUE;
		result = Integer.MIN_VALUE;
		resultNote = null;
		pageSize = Integer.MIN_VALUE;
		pageNo = Integer.MIN_VALUE;
		count = Integer.MIN_VALUE;
		pages = 0;
		detail = null;
	}
}

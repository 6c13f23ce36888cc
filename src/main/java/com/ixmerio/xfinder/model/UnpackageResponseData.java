/*
 * Parses a JSON response body into a ResultJson tagged with the event id, returning null for null
 * or empty input and for any missing key or malformed field.
 */
package com.ixmerio.xfinder.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpackageResponseData {
	public static final String Tag = "UnpackageResponseData";
	public static ResultJson unpackage(int eventId, String responsedata) {
		ResultJson ret = null;
		if (responsedata == null || responsedata.equals(""))
			return ret;
		ret = new ResultJson();
		JSONObject jroot;
		try {
			jroot = new JSONObject(responsedata);
			Log.w(Tag, responsedata);
			ret.eventId = eventId;
			ret.result = jroot.getInt("result");
			ret.resultNote = jroot.getString("resultNote");
			// totalRecordNum and pageNo are read as strings and parsed, so a non-numeric value
			// throws NumberFormatException, which is caught below and yields null.
			ret.count =
					Integer.parseInt(jroot.getString("totalRecordNum"));
			ret.pageNo =
					Integer.parseInt(jroot.getString("pageNo"));
			// Only events other than POISearchList and vehicleCheck read a pages field; for those
			// two, pages is left unset.
			if (eventId != EventId.POISearchList && eventId != EventId.vehicleCheck)
				ret.pages =
						Integer.parseInt(jroot.getString("pages"));
			ret.detail = jroot.getJSONObject("detail");
		} catch (JSONException e1) {
			e1.printStackTrace();
			// Dropping the partly filled object means callers get null, never a half-populated
			// result.
			ret = null;
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
			ret = null;
		}
		return ret;
	}
}

/*
 * Builds the JSON request bodies for a set of server commands, with one static method per command
 * and no network access of its own. Each method creates a root object holding a "cmd" name and a
 * "params" object. It copies its arguments, plus some fixed literals, into params and returns
 * root.toString(). The only shared state is the pair of mutable static strings read at call time;
 * deleteArea also reads login fields from MyApplication. A JSONException is printed and turns the
 * result into null, while runtime exceptions such as NullPointerException or NumberFormatException
 * propagate, except in the two methods that catch Exception.
 */
package com.ixmerio.xfinder.model;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagePostData {
	/**
	 * Mutable and non-final. init, signin, vendorList, createArea, segTrackData and
	 * segTrackPressData read it at call time as "mapType", so assigning a new value changes every
	 * payload built afterwards.
	 */
	public static String MAPTYPE = "baidu";
	/**
	 * Also mutable and read at call time; init and syncPushId send it as "appName", so reassigning
	 * it changes both payloads together.
	 */
	public static String APPNAME = "woxingtong";

	/**
	 * Copies the five terminal arguments, then appends the current MAPTYPE and APPNAME and a fixed
	 * platform string. As in every builder here, an argument passed as null is left out of params
	 * rather than sent as JSON null, because org.json's put removes the key when the value is
	 * null.
	 */
	public static String init(String ua, String sdk, String imei, String imsi, String appVersion) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			// params is attached to root before it is filled. The fields added afterwards still
			// appear because root holds this same params instance and is serialized only once, at
			// the toString call. The same attach-then-fill order recurs throughout the class.
			root.put("cmd", "init");
			root.put("params", params);
			params.put("ua", ua);
			params.put("sdk", sdk);
			params.put("imei", imei);
			params.put("imsi", imsi);
			params.put("appVersion", appVersion);
			params.put("mapType", MAPTYPE);
			params.put("appName", APPNAME);
			params.put("platformType", "android");
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The arguments arrive as latitude then longitude, but the payload names them the other way
	 * round: longitude goes into "x" and latitude into "y". For example, geoOffset("30.5",
	 * "114.3") produces params {"x":"114.3","y":"30.5"}. Keep this mapping if the signature
	 * changes, because swapping it would exchange the two axes.
	 */
	public static String geoOffset(String latitude, String longitude) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "geoOffset");
			root.put("params", params);
			params.put("x", longitude);
			params.put("y", latitude);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Several keys differ from the parameter names: devicename is written as "deviceName" and
	 * osVer as "osVersion". All seven values are passed through as strings without validation.
	 */
	public static String regTerminal(String imsi, String imei, String devicename, String sdk, String osVer,
			String osType, String deviceType) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "regTerminal");
			root.put("params", params);
			// terminalRegInfo
			params.put("imei", imei);
			params.put("imsi", imsi);
			params.put("deviceName", devicename);
			params.put("sdk", sdk);
			params.put("osVersion", osVer);
			params.put("osType", osType);
			params.put("deviceType", deviceType);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The nickName argument is written twice, as "nickName" and as "realName", so both keys always
	 * carry identical values. clientType, registType, operatorCorpId and operatorDeptId are fixed
	 * literals that no argument can change. The password is included exactly as passed in.
	 */
	public static String register(String userName, String email, String nickName, String mobile, String password,
			String imei, String imsi, String provinceId, String cityId) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "register");
			root.put("params", params);
			// regUserInfo
			params.put("userName", userName);
			params.put("email", email);
			params.put("nickName", nickName);
			params.put("realName", nickName);
			params.put("mobile", mobile);
			params.put("password", password);
			params.put("clientType", "2");
			params.put("registType", "1");
			params.put("imei", imei);
			params.put("imsi", imsi);
			params.put("provinceId", provinceId);
			params.put("cityId", cityId);
			params.put("operatorCorpId", "dinacarrier");
			params.put("operatorDeptId", "dinacarrierD001");
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Puts the credentials and the current MAPTYPE, then the same terminal fields that init sends
	 * (ua, sdk, imei, imsi, appVersion). All of them go flat into one params object; the two
	 * inline labels only group them visually and create no nesting.
	 */
	public static String signin(String userName, String password, String ua, String imei, String imsi,
			String appVersion, String sdk) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "signin");
			root.put("params", params);
			// signinAuthInfo
			params.put("userName", userName);
			params.put("password", password);
			params.put("mapType", MAPTYPE);
			// terminalInfo
			params.put("ua", ua);
			params.put("sdk", sdk);
			params.put("imei", imei);
			params.put("imsi", imsi);
			params.put("appVersion", appVersion);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A single-field payload; a null userName leaves params as an empty object, because null
	 * values drop the key.
	 */
	public static String checkUserUnqiue(String userName) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "checkUserUnqiue");
			root.put("params", params);
			params.put("userName", userName);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The argument named context is written under the key "content". clientType is the same fixed
	 * literal used by register, changePassword and retrievePassword.
	 */
	public static String addFeedback(String userName, String context) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "addFeedback");
			root.put("params", params);
			params.put("userName", userName);
			params.put("clientType", "2");
			params.put("content", context);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * encryptMethod is a fixed literal, and this method applies no transformation to either
	 * password before writing it. The newPssword parameter feeds the "newPassword" key.
	 */
	public static String changePassword(String userName, String oldPassword, String newPssword) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "changePassword");
			root.put("params", params);
			params.put("userName", userName);
			params.put("oldPassword", oldPassword);
			params.put("newPassword", newPssword);
			params.put("encryptMethod", "0");
			params.put("clientType", "2");
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * When tracing this request by its command text, look for "restPwd"; the method name does not
	 * appear in the payload.
	 */
	public static String retrievePassword(String userName, String email) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "restPwd");
			root.put("params", params);
			params.put("userName", userName);
			params.put("email", email);
			params.put("clientType", "2");
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The keyword is sent exactly as given, with no trimming or length check.
	 */
	public static String keywordHint(String keyword) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "keywordHint");
			root.put("params", params);
			params.put("keyword", keyword);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a paged search over a map rectangle given by its top-right and bottom-left corners,
	 * whereas spotList uses top-left and bottom-right. The coordinates, zoomLevel and pageNo
	 * travel as strings, while pageSize is the JSON number 15. vendorDetail also sends a searchId,
	 * alongside a searchPageNo.
	 */
	public static String vendorList(String topRightLat, String topRightLng, String bottomLeftLat, String bottomLeftLng,
			String zoomLevel, String category, String keywords, String pageNo, String searchId) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "POISearchList");
			root.put("params", params);
			// poiRequest

			params.put("areaType", "1");
			params.put("bottomLeftLat", bottomLeftLat);
			params.put("bottomLeftLng", bottomLeftLng);
			params.put("topRightLat", topRightLat);
			params.put("topRightLng", topRightLng);
			params.put("zoomLevel", zoomLevel);
			params.put("category", category);
			params.put("keywords", keywords);
			params.put("pageSize", 15);
			params.put("pageNo", pageNo);
			params.put("searchId", searchId);
			params.put("mapType", MAPTYPE);
			params.put("includeDetail", "1");
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * type is an int and goes out as a JSON number, unlike the string ids beside it. clientType
	 * here is the literal "mobile", not the "2" used by the account commands.
	 */
	public static String vendorDetail(String vendorId, String searchId, String searchPageNo, int type) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "POIDetail");
			root.put("params", params);

			params.put("poiId", vendorId);
			params.put("searchId", searchId);
			params.put("searchPageNo", searchPageNo);
			params.put("type", type);
			params.put("clientType", "mobile");
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends an empty params object, so the output is just the command plus "params":{}. routeList,
	 * favoriteList, fenceList, areaList, getHelpInfo, getDriveBook, getBrandInfo,
	 * getAllInsuranceCorpList, getProvinceList and getLastVehicleExam produce the same shape with
	 * their own command names.
	 */
	public static String getAllVehicleList() {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "availableObjList");
			root.put("params", params);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * pageNo is an int and serializes as a number, e.g. 2 becomes "pageNo":2. rentCorpList and
	 * rentCorpVehicleList take pageNo as a string instead and produce "pageNo":"2".
	 */
	public static String getDeptVehicleList(int pageNo, String corpId, String deptId) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "corpVehicleList");
			root.put("params", params);

			params.put("pageNo", pageNo);
			params.put("corpId", corpId);
			params.put("deptId", deptId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Differs from getGrantedVehicleList only in the command name; both send just the integer
	 * pageNo.
	 */
	public static String getOtherVehicleList(int pageNo) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "grantToMeVehicleList");
			root.put("params", params);
			// 当前页号
			params.put("pageNo", pageNo);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String vehicleDetail(String objId, String lpno, String vin) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleProperty");
			root.put("params", params);
			// basicRequest
			params.put("objId", objId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getGrantedVehicleList(int pageNo) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "myGrantedVehicleList");
			root.put("params", params);

			// 当前页号
			params.put("pageNo", pageNo);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The argument named type is sent as "showGranted" and stays a string, so its exact text is up
	 * to the caller; pageNo is numeric.
	 */
	public static String mySimpVehicleList(String type, int pageNo) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "mySimpVehicleList");
			root.put("params", params);

			// 当前页号
			params.put("pageNo", pageNo);
			params.put("showGranted", type);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Has the same single-objId shape as vehicleStatus and vehicleDynamicInfo; only the command
	 * string tells them apart.
	 */
	public static String vehicleDetect(String objId) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleDetect");
			root.put("params", params);
			// basicRequest
			params.put("objId", objId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike the objId-based vehicle commands around it, this one sends its identifier under
	 * "vehicleId".
	 */
	public static String realTimeDetectHtml(String vehicleId) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "realTimeDetectHtml");
			root.put("params", params);
			// basicRequest
			params.put("vehicleId", vehicleId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String vehicleStatus(String objId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleStatus");
			root.put("params", params);
			// basicRequest
			params.put("objId", objId);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * vehicleTrack and vehicleTrackPressData build identical params (objId, beginTime, endTime)
	 * and differ only in the command. The times are opaque strings whose format is left to the
	 * caller, and unlike segTrackData neither adds mapType.
	 */
	public static String vehicleTrack(String objId, String beginTime, String endTime) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleTrack");
			root.put("params", params);
			// basicRequest
			params.put("objId", objId);
			params.put("beginTime", beginTime);
			params.put("endTime", endTime);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String vehicleTrackPressData(String objId, String beginTime, String endTime) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleTrackPressData");
			root.put("params", params);
			// basicRequest
			params.put("objId", objId);
			params.put("beginTime", beginTime);
			params.put("endTime", endTime);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the generic paraValue/paraType pair instead of objId; paraType is the JSON number 1,
	 * not the string "1".
	 */
	public static String vehiclePosition(String objId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "serviceObjsRealTrack");
			root.put("params", params);
			// basicRequest
			// 被查找对象的值
			params.put("paraValue", objId);
			// 被查找对象的类型, 1 表示车辆
			params.put("paraType", 1);

			result = root.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The caller chooses the field name: key becomes a params key holding value. For example,
	 * searchVehicle("k", "v", 3) yields params {"k":"v","pageNo":3,"onePageNum":10}. If key equals
	 * "pageNo" or "onePageNum", the later puts overwrite it. A null value leaves only the two
	 * paging fields, and the page size is always 10.
	 */
	public static String searchVehicle(String key, String value, int pageNo) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "searchVehicle");
			root.put("params", params);
			// vehicleRequest
			params.put(key, value);
			params.put("pageNo", pageNo);
			params.put("onePageNum", 10);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * As in searchVehicle, key is a caller-supplied field name. If it matches any fixed key
	 * written afterwards (brandId through listStyle), the later put wins. All filters are strings,
	 * and passing null for one leaves that key out of the payload. isAnd is passed through as
	 * text.
	 */
	public static String vehiclesHisPos(String key, String searchValue, String brandId, String productId, String color,
			String leftBottomLng, String leftBottomLat, String rightTopLng, String rightTopLat, String startTime,
			String endTime, String isAnd) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehiclesHisPos");
			root.put("params", params);
			params.put(key, searchValue);
			params.put("brandId", brandId);
			params.put("productId", productId);
			params.put("color", color);
			// 左下角坐标点 经度
			params.put("leftBottomLng", leftBottomLng);
			// 左下角坐标点 纬度
			params.put("leftBottomLat", leftBottomLat);
			// 右上角坐标点 经度
			params.put("rightTopLng", rightTopLng);
			// 右上角坐标点 纬度
			params.put("rightTopLat", rightTopLat);
			// 要查询的开始时间
			params.put("startTime", startTime);
			// 要查询的结束时间
			params.put("endTime", endTime);
			params.put("isAnd", isAnd);
			// 只返回车辆列表
			params.put("listStyle", "list");

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String routeList() {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "routeList");
			root.put("params", params);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String routeDetail(String routeId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "routeDetail");
			root.put("params", params);
			// basicRequest
			params.put("routeId", routeId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Note the corner convention, top-left and bottom-right, which is the opposite diagonal to
	 * vendorList. zoomLevel is sent as a string.
	 */
	public static String spotList(String topLeftLat, String topLeftLng, String bottomRightLat, String bottomRightLng,
			String zoomLevel, String category, String keywords) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "spotList");
			root.put("params", params);
			// 地图缩放级别
			params.put("zoomLevel", zoomLevel);
			// 左上角点的经纬度坐标
			params.put("topLeftLat", topLeftLat);
			params.put("topLeftLng", topLeftLng);
			// 右下角点的经纬度坐标
			params.put("bottomRightLat", bottomRightLat);
			params.put("bottomRightLng", bottomRightLng);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String spotDetail(String spotId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "spotDetail");
			root.put("params", params);
			params.put("spotId", spotId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * favoriteAdd and favoriteDelete build the same one-field params and differ only in the
	 * command. vendorDetail, by contrast, sends its vendorId argument under "poiId".
	 */
	public static String favoriteAdd(String vendorId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "favoriteAdd");
			root.put("params", params);

			params.put("vendorId", vendorId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String favoriteDelete(String vendorId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "favoriteDelete");
			root.put("params", params);

			params.put("vendorId", vendorId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String favoriteList() {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "favoriteList");
			root.put("params", params);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String fenceList() {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "listEfence");
			root.put("params", params);
			// 可获取当前用户已创建的所有电子围栏信息列表

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String areaList() {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "listArea");
			root.put("params", params);
			// 获取所有区域信息列表

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The only builder in this class that adds a top-level "auth" object beside cmd and params. It
	 * reads MyApplication.Login_Name and Login_Password at the moment of the call, so those static
	 * fields must be set beforehand; if either is null, its key is omitted from auth.
	 */
	public static String deleteArea(String areaId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		JSONObject auth = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "deleteArea");
			root.put("params", params);
			root.put("auth", auth);

			params.put("areaId", areaId);

			auth.put("userName", MyApplication.Login_Name);
			auth.put("password", MyApplication.Login_Password);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Builds an area request in which zoomLevel and areaType are JSON numbers. Each geometry part
	 * is included only when its argument is non-null, so the caller chooses which of startPoint,
	 * endPoint, radius and points to supply. Each point is written as an object with "lng" and
	 * "lat" taken from its getters.
	 */
	public static String createArea(int zoomLevel,String areaName,int areaType,Area.Point startPoint,Area.Point endPoint,Double radius,Area.Point[] points){
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "createArea");
			root.put("params", params);
			params.put("zoomLevel", zoomLevel);
			params.put("mapType", MAPTYPE);
			params.put("areaName", areaName);
			params.put("areaType", areaType);
			
			// These null checks decide which geometry keys appear. Passing null for all four
			// yields params with only zoomLevel, mapType, areaName and areaType.
			if(startPoint != null) {
				JSONObject startPointJson = new JSONObject();
				startPointJson.put("lng", startPoint.getLng());
				startPointJson.put("lat", startPoint.getLat());
				params.put("startPoint", startPointJson);
			}
			
			if(endPoint != null) {
				JSONObject endPointJson = new JSONObject();
				endPointJson.put("lng", endPoint.getLng());
				endPointJson.put("lat", endPoint.getLat());
				params.put("endPoint", endPointJson);
			}
			
			// radius is a boxed Double so that null can mean absent. A NaN or infinite value makes
			// org.json throw JSONException, which lands in the catch and returns null.
			if(radius != null) {
				params.put("radius", radius);
			}
			
			// The array keeps the caller's order, e.g. two points produce
			// [{"lng":a,"lat":b},{"lng":c,"lat":d}]. An empty array is still sent as "points":[],
			// because only null skips the key. A null element throws NullPointerException, which
			// this catch does not handle.
			if(points != null) {
				JSONArray jsonArray = new JSONArray();
				for(Area.Point point:points) {
					JSONObject inPoint = new JSONObject();
					inPoint.put("lng", point.getLng());
					inPoint.put("lat", point.getLat());
					jsonArray.put(inPoint);
				}
				
				params.put("points", jsonArray);
			}
			
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * fenceID must not be null: replaceAll would throw NullPointerException, which escapes because
	 * only JSONException is caught.
	 */
	public static String fenceDetail(String fenceID) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "viewEfence");
			root.put("params", params);
			JSONArray m = new JSONArray();
			// Every semicolon is removed before the id is wrapped in a one-element array, so "12;"
			// becomes ["12"] and "1;2" becomes ["12"]; the id is never split. fenceDel wraps its
			// id unchanged, and fenceActive sends a bare string.
			m.put(fenceID.replaceAll(";", ""));
			params.put("efenceId", m);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a four-part fence definition: basic, area, time and object are attached to params
	 * first and filled afterwards. triggerMode must be decimal integer text. Integer.parseInt
	 * turns "2" into the number 2, but null or non-numeric text throws NumberFormatException,
	 * which this catch does not handle. targetObj must not be null.
	 */
	public static String fenceAdd(String efenceName, String receiver, String fenceNote, String monitorAreaIds, String timeStart,
			String timeEnd,  String[] targetObj, String triggerMode) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		JSONObject basic = new JSONObject();
		JSONObject area = new JSONObject();
		JSONObject time = new JSONObject();
		JSONObject object = new JSONObject();
		JSONArray target = new JSONArray();
		String result = null;
		try {
			root.put("cmd", "createEfence");
			root.put("params", params);
			params.put("basic", basic);
			params.put("area", area);
			params.put("time", time);
			params.put("object", object);
			object.put("target", target);

			// EfenceBasicInfo
			basic.put("efenceName", efenceName);
			basic.put("efenceNote", fenceNote);
			basic.put("receiverMobNo", receiver);
			// The four flags in basic, and the period and day fields in time, are constants. Only
			// the name, note, receiver, timeStart, timeEnd, area ids and targets come from the
			// caller.
			basic.put("hasAreaFactor", 1);
			basic.put("efenceMode", 1);
			basic.put("is4Mobile", 1);
			basic.put("hasTimeFactor", 1);

			area.put("triggerMode", Integer.parseInt(triggerMode));
			// monitorAreaIds is sent as a single string, not split into an array, so any separator
			// inside it is kept exactly as the caller built it.
			area.put("areas", monitorAreaIds);

			// EfenceTimeInfo
			time.put("periodMode", 0);
			time.put("periodStart", "");
			time.put("periodEnd", "");
			time.put("dayMode", 0);
			time.put("dayStart", 0);
			time.put("dayEnd", 0);
			time.put("timeStart", timeStart);
			time.put("timeEnd", timeEnd);
			time.put("timeMode", 1);

			// Appends one {"objId": id} entry per element, in array order. An empty array sends
			// "target":[], and duplicates are not removed.
			for (int i = 0; i < targetObj.length; i++) {
				JSONObject jobj = new JSONObject();
				jobj.put("objId", targetObj[i]);
				target.put(jobj);
			}

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same structure and constant flags as fenceAdd, plus basic.efenceId as a one-element
	 * array holding fenceID unchanged, without the semicolon stripping done in fenceDetail. The
	 * parameter order differs from fenceAdd: area ids come first, and the name follows the
	 * receiver. The NumberFormatException rule for triggerMode and the non-null requirement for
	 * obj apply here too.
	 */
	public static String fenceModify(String monitorAreaIds,String fenceID, String receiver, String efenceName, String efenceNote, 
			String timeStart, String timeEnd, String[] obj,String triggerMode) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		JSONObject basic = new JSONObject();
		//区域信息
		JSONObject area = new JSONObject();
		//时间信息
		JSONObject time = new JSONObject();
		JSONObject object = new JSONObject();
		JSONArray target = new JSONArray();
		String result = null;
		try {
			root.put("cmd", "modifyEfence");
			root.put("params", params);
			// efenceParameter
			params.put("basic", basic);
			params.put("time", time);
			
			params.put("area", area);
			
			params.put("object", object);
			
			area.put("triggerMode", Integer.parseInt(triggerMode));
			area.put("areas", monitorAreaIds);
			
			object.put("target", target);

			// EfenceBasicInfo
			JSONArray efenceId = new JSONArray();
			efenceId.put(fenceID);
			basic.put("efenceId", efenceId);
			basic.put("efenceName", efenceName);
			basic.put("efenceNote", efenceNote);
			basic.put("receiverMobNo", receiver);
			basic.put("hasAreaFactor", 1);
			basic.put("efenceMode", 1);
			basic.put("is4Mobile", 1);
			basic.put("hasTimeFactor", 1);

			// EfenceTimeInfo
			time.put("periodMode", 0);
			time.put("periodStart", "");
			time.put("periodEnd", "");
			time.put("dayMode", 0);
			time.put("dayStart", 0);
			time.put("dayEnd", 0);
			time.put("timeStart", timeStart);
			time.put("timeEnd", timeEnd);
			time.put("timeMode", 1);

			for (int i = 0; i < obj.length; i++) {
				JSONObject jobj = new JSONObject();
				jobj.put("objId", obj[i]);
				target.put(jobj);
			}

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * fenceID is wrapped unchanged in a one-element array and is not checked for null or
	 * semicolons.
	 */
	public static String fenceDel(String fenceID) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "deleteEfence");
			root.put("params", params);
			// 要删除的电子围栏 id 列表
			JSONArray m = new JSONArray();
			m.put(fenceID);
			params.put("efenceId", m);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * f chooses the command: true sends "activeEfence" and false sends "deactiveEfence". The
	 * params are identical either way, and efenceId is a plain string here rather than the array
	 * form used by fenceDel and fenceModify.
	 */
	public static String fenceActive(String fenceId, boolean f) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			if(f){
				root.put("cmd", "activeEfence");
			}else {
				root.put("cmd", "deactiveEfence");
			}
			root.put("params", params);
			params.put("efenceId", fenceId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends its argument as "alarmMsgId". alertFenceDetail takes an argument of the same name but
	 * sends it as "efenceMsgId".
	 */
	public static String alertVehicleDetail(String
			alarmMsgId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "checkAlarm");
			root.put("params", params);
			params.put("alarmMsgId", alarmMsgId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String alertFenceDetail(String
			alarmMsgId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "checkEfence");
			root.put("params", params);
			params.put("efenceMsgId", alarmMsgId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getAlertVehicleList(String userId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "viewAlarmSetting");
			root.put("params", params);
			params.put("userId",userId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * alertType and element go out as JSON numbers under "alarmType" and "alarmValue", while
	 * deviceId stays a string.
	 */
	public static String alertVehicleSet(String deviceId,
			int alertType, int element, String[] telNo) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		JSONArray m = new JSONArray();
		try {
			root.put("cmd", "setupAlarm");
			root.put("params", params);
			params.put("deviceId", deviceId);
			params.put("alarmType", alertType);
			params.put("alarmValue", element);
			
				// The telephone array is attached before it is filled, so numbers appended below
				// still appear. A null or empty telNo leaves "telephoneNo":[]; for example, telNo
				// {"a","b"} gives ["a","b"] and null gives [].
				params.put("telephoneNo", m);
			
			if(telNo!=null){
				
				if(telNo.length>0){
			for (int i = 0; i < telNo.length; i++) {
				m.put(telNo[i]);
			}
				}
			}

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String vehicleDynamicInfo(String objId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleDynamicInfo");
			root.put("params", params);
			params.put("objId", objId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getHelpInfo() {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "emergencyInfo");
			root.put("params", params);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getDriveBook() {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "driveBook");
			root.put("params", params);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getVin(String vin) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vinAnalysis");
			root.put("params", params);

			params.put("vin", vin);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * idname is written as "idName" and objtype as "objType"; all four values pass through as
	 * strings.
	 */
	public static String regBindDevice(String regCode, String idname, String lpno, String objtype) {

		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "regBindDevice");
			root.put("params", params);
			params.put("regCode", regCode);
			params.put("idName", idname);
			params.put("lpno", lpno);
			params.put("objType", objtype);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Grants exactly one privilege, using a fixed privId string. grantPrivacy instead accepts an
	 * array of privilege ids and also sets toEveryone and toFriends.
	 */
	public static String grantViewPrivacy(String userName, String objID) {

		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "grantViewPrivacy");
			root.put("params", params);
			// vehicleGrantRequest
			params.put("userName", userName);
			params.put("objId", objID);
			params.put("privId", "100");

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String grantedViewList(String objID) {

		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "grantedViewList");
			root.put("params", params);
			params.put("objId", objID);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Mirrors grantViewPrivacy's userName and objId fields but carries no privId.
	 */
	public static String revokeViewPrivacy(String userName, String objID) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "revokeViewPrivacy");
			root.put("params", params);
			params.put("userName", userName);
			params.put("objId", objID);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getBrandInfo() {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleBrandInfo");
			root.put("params", params);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getProductInfo(String brandId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleProductInfo");
			root.put("params", params);

			params.put("brandId", brandId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String rentCorpList(String area, String page) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "rentCorpList");
			root.put("params", params);

			params.put("pageNo", page);
			params.put("area", area);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * corpId and pageNo are both strings, so pageNo serializes quoted, as in rentCorpList.
	 */
	public static String rentCorpVehicleList(String corpId, String pageNo) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "rentCorpVehicleList");
			root.put("params", params);

			params.put("pageNo", pageNo);
			params.put("corpId", corpId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getAllInsuranceCorpList() {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "insuranceCorpList");
			root.put("params", params);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String thirdPartyApp(String apptype) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "thirdPartyApp");
			root.put("params", params);

			params.put("appType", apptype);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The arguments arrive as (priv, share) and are written under defaultPrivObjId and
	 * defaultShareObjId. Because this catches Exception rather than JSONException, any runtime
	 * failure while building also yields a null return.
	 */
	public static String setDefaultServiceObj(String privObjId, String shareObjId) {

		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "setDefaultServiceObj");
			root.put("params", params);
			params.put("defaultShareObjId", shareObjId);
			params.put("defaultPrivObjId", privObjId);

			result = root.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Converts the two ints to strings before storing them, e.g. itemSize 20 and pageNo 1 give
	 * "pageSize":"20" and "pageNo":"1". Like setDefaultServiceObj, it catches Exception and
	 * returns null on any failure.
	 */
	public static String queryPecc(String brandid, String engineNo, String vehicleType, String provice, String city,
			String startDate, String endDate, int itemSize, int pageNo) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "listPecc");

			root.put("params", params);
			params.put("brandId", brandid);
			params.put("engineNo", engineNo);
			params.put("vehicleType", vehicleType);
			params.put("provice", provice);
			params.put("city", city);
			params.put("startDate", startDate);
			params.put("endDate", endDate);
			params.put("pageSize", itemSize + "");
			params.put("pageNo", pageNo + "");

			result = root.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/******* 个人账户需要的接口 ********/
	public static String updateUserInfoMobile(String userName, String mobile) {

		// updateUserInfoMobile and updateUserInfoCity share the "modUser" command and differ only
		// in which fields accompany userName.
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "modUser");
			root.put("params", params);

			params.put("userName", userName);
			params.put("mobile", mobile);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * The parameter order is cityId, provinceId, userName, the reverse of the order in which the
	 * keys are written, so check argument order at call sites.
	 */
	public static String updateUserInfoCity(String cityId, String provinceId, String userName) {

		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "modUser");
			root.put("params", params);

			params.put("userName", userName);
			params.put("provinceId", provinceId);
			params.put("cityId", cityId);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/********* 轨迹回放 ***********/
	public static String trackSegList(String objId, int pageSize, int pageNo) {
		// The pageSize argument is sent as "onePageNum", a JSON number. searchVehicle and
		// getMaintainHistory use the same key for their page sizes.
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "trackSegmentList");
			root.put("params", params);

			params.put("objId", objId);
			params.put("onePageNum", pageSize);
			params.put("pageNo", pageNo);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * The startTime argument is renamed "beginTime", and unlike segTrackData no mapType is added.
	 */
	public static String trackSegListWithTime(String objId, String startTime, String endTime) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "trackSegmentListWithTime");
			root.put("params", params);
			// vehicleRequest
			params.put("objId", objId);
			params.put("beginTime", startTime);
			params.put("endTime", endTime);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * segTrackData and segTrackPressData differ only in the command. Both rename startTime to
	 * "beginTime" and append the current MAPTYPE.
	 */
	public static String segTrackData(String objId, String startTime, String endTime) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "segTrackData");
			root.put("params", params);
			// vehicleRequest
			params.put("objId", objId);
			params.put("beginTime", startTime);
			params.put("endTime", endTime);
			params.put("mapType", MAPTYPE);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	public static String segTrackPressData(String objId, String startTime, String endTime) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "segTrackPressData");
			root.put("params", params);
			// vehicleRequest
			params.put("objId", objId);
			params.put("beginTime", startTime);
			params.put("endTime", endTime);
			params.put("mapType", MAPTYPE);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Places a caller-built JSONObject under "basicProperty" with no validation of its contents; a
	 * null json leaves params empty. The three methods that follow use the same pattern with
	 * "salesProperty", "commProperty" and "insurProperty".
	 */
	public static String modVehicleProperty(JSONObject json) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "modVehicleProperty");
			root.put("params", params);
			params.put("basicProperty", json);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	public static String modSalesProperty(JSONObject json) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "modSalesProperty");
			root.put("params", params);
			params.put("salesProperty", json);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	public static String modCommProperty(JSONObject json) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "modCommProperty");
			root.put("params", params);
			params.put("commProperty", json);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	public static String modInsurProperty(JSONObject json) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "modInsurProperty");
			root.put("params", params);
			params.put("insurProperty", json);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Sends objId under "vehicleId", and "showInOrder" as the JSON boolean true.
	 */
	public static String vehicleTroubleCode(String objId, int pageNo) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleTroubleCode");
			root.put("params", params);
			// vehicleRequest
			params.put("vehicleId", objId);
			params.put("pageNo", pageNo);
			params.put("showInOrder", true);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * objId is again renamed "vehicleId", and the code argument goes out as "tcCode".
	 */
	public static String vehicleTroubleCodeHis(String objId, String beginTime, String endTime, String code,
			int pageNo) {

		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleTroubleCodeHis");
			root.put("params", params);
			// vehicleRequest

			params.put("vehicleId", objId);
			params.put("beginTime", beginTime);
			params.put("endTime", endTime);
			params.put("tcCode", code);
			params.put("pageNo", pageNo);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * flag is converted to its decimal string, so 1 becomes "flag":"1". mobile and email are both
	 * written, and a null one is omitted.
	 */
	public static String userPasswordReset(String userName, int flag, String mobile, String email) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "userPasswordReset");
			root.put("params", params);

			params.put("userName", userName);
			params.put("flag", flag + "");
			params.put("mobile", mobile);
			params.put("email", email);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * licence is sent as "lpno" and pageSize as "onePageNum"; both paging fields are JSON numbers.
	 */
	public static String getMaintainHistory(String licence, String objId, int pageNo, int pageSize) {

		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "indMaintainHisList");
			root.put("params", params);

			params.put("lpno", licence);
			params.put("objId", objId);

			params.put("pageNo", pageNo);
			params.put("onePageNum", pageSize);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	public static String getMaintainInfo(String userId, String objId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "indVecMStatusList");
			root.put("params", params);

			params.put("userId", userId);
			params.put("objId", objId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getVecMaintainCfg(String objid) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "getVecMaintainCfg");
			root.put("params", params);

			params.put("objId", objid);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * All eleven values travel as strings. telPhone is renamed "serviceTelephone" to match the
	 * shape in the block comment below.
	 */
	public static String setVecMaintainCfg(String objid, String cfgMaintainMiles, String cfgMaintainDays,
			String lastMaintainMiles, String lastMaintainDate, String maintainRemindMiles, String maintainRemindDays,
			String vendorId, String vendorName, String telPhone, String vspId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "setVecMaintainCfg");
			root.put("params", params);

			/*
			 * { "cfgMaintainDays": "string", "cfgMaintainMiles": "string",
			 * "lastMaintainDate": "string", "lastMaintainMiles": "string",
			 * "maintainRemindDays": "string", "maintainRemindMiles": "string",
			 * "objId": "string", "serviceTelephone": "string", "vendorId":
			 * "string", "vendorName": "string", "vspId": "string" }
			 */

			params.put("objId", objid);
			params.put("cfgMaintainMiles", cfgMaintainMiles);
			params.put("cfgMaintainDays", cfgMaintainDays);
			params.put("lastMaintainMiles", lastMaintainMiles);
			params.put("lastMaintainDate", lastMaintainDate);
			params.put("maintainRemindMiles", maintainRemindMiles);
			params.put("maintainRemindDays", maintainRemindDays);
			params.put("vendorId", vendorId);
			params.put("vendorName", vendorName);
			params.put("serviceTelephone", telPhone);
			params.put("vspId", vspId);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * serviceId is always the fixed string "1000", whatever the arguments. authstoreid is written
	 * as "authstoreId".
	 */
	public static String updateSingleVehicleServiceDef(String vehicleId, String authstoreid, String vspId) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "updateSingleVehicleServiceDef");
			root.put("params", params);

			/*
			 * { "vehicleId": "string", "serviceId": "string", "authstoreId":
			 * "string", "vspId": "string" }
			 */

			params.put("vehicleId", vehicleId);
			params.put("authstoreId", authstoreid);
			params.put("vspId", vspId);
			params.put("serviceId", "1000");

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getVendor4SList(String citycode, String offerService) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vendor4SList");
			root.put("params", params);

			params.put("cityCode", citycode);
			params.put("offerService", offerService);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * lng, lat and time are passed through as strings with no range or format check.
	 */
	public static String pickMeUp(String objId, String userId, String lng, String lat, String time, String msg) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "pickMeUp");
			root.put("params", params);

			params.put("objId", objId);
			params.put("userId", userId);
			params.put("lng", lng);
			params.put("lat", lat);
			params.put("time", time);
			params.put("msg", msg);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * platform is the JSON number 0 and appName is the current APPNAME; firstOpen is sent as the
	 * number given.
	 */
	public static String syncPushId(String uid, String pushId, int firstOpen) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "syncPushId");
			root.put("params", params);

			params.put("userId", uid);
			params.put("platform", 0);
			params.put("pushId", pushId);
			params.put("firstOpen", firstOpen);
			params.put("appName", APPNAME);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String syncPushMsgStatus(String recUid) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "syncPushMsgStatus");
			root.put("params", params);

			params.put("recUid", recUid);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String ehoPickMeUp(String caseId, String status) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "ehoPickMeUp");
			root.put("params", params);

			params.put("caseId", caseId);
			params.put("status", status);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getProvinceList() {
		JSONObject root = new JSONObject();
		
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "provinceList");
			root.put("params", params);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getCityList(String provinceId) {
		JSONObject root = new JSONObject();
		
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "cityList");
			root.put("params", params);
			params.put("provinceId", provinceId);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String finishMaintain(String objId, String vendorName, String finishDate) {
		JSONObject root = new JSONObject();

		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "finishMaintain");
			root.put("params", params);
			/**************************************
			{
			    "objId": "string",
			    "vendorName": "string",
			    "finishDate": "string"
			}
			 * ************************************/
			params.put("objId", objId);
			params.put("vendorName", vendorName);
			params.put("finishDate", finishDate);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * objId is sent as "vehicleId" and state as "serviceState". transformVehicleInvisibleState
	 * below has the same shape, using "invisibleState".
	 */
	public static String transformVehicleState(String objId,String state){
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		
		try {
			root.put("cmd", "transformVehicleState");
			root.put("params", params);
			params.put("vehicleId", objId);
			params.put("serviceState", state);
			
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String transformVehicleInvisibleState(String objId,String state){
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		
		try {
			root.put("cmd", "transformVehicleInvisibleState");
			root.put("params", params);
			params.put("vehicleId", objId);
			params.put("invisibleState", state);
			
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The two booleans become "1" or "0" strings, so shareState true and canCarpool false give
	 * "shareState":"1","canCarpool":"0". mPhone is sent as "vehiclePhone".
	 */
	public static String transformVehiclePublicState(String vehicleId,boolean shareState,boolean canCarpool, String serviceTypeDesc, String mPhone) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "transformVehiclePublicState");
			root.put("params", params);
			
			params.put("vehicleId", vehicleId);
			params.put("shareState", shareState ? "1" : "0");
			params.put("canCarpool", canCarpool ? "1" : "0");
			params.put("serviceTypeDesc", serviceTypeDesc);
			params.put("vehiclePhone", mPhone);
			
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 添加车辆, vin、color、dashboardMileage 为空时不上传
	 */
	public static String addVehicle(String vehicleLpno, String brandId, String idName, String vin, String productId,
			String color, String displacement, String dashboardMileage, String transmissionId, String fuelType) {
		// Only vin, color and dashboardMileage are tested with Utils.isStringEmpty. The other
		// seven fields are written unconditionally, so an empty string there is sent as "" and a
		// null drops the key. vehicleLpno becomes "lpno" and transmissionId becomes
		// "transmissionType".
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "addVehicle");
			root.put("params", params);

			params.put("lpno", vehicleLpno);
			params.put("brandId", brandId);
			params.put("idName", idName);
			params.put("productId", productId);
			params.put("displacement", displacement);
			params.put("transmissionType", transmissionId);
			params.put("fuelType", fuelType);
			if (!Utils.isStringEmpty(vin)) {
				params.put("vin", vin);
			}
			if (!Utils.isStringEmpty(color)) {
				params.put("color", color);
			}
			if (!Utils.isStringEmpty(dashboardMileage)) {
				params.put("dashboardMileage", dashboardMileage);
			}
			
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String updateVehicleServiceDef(String objid){
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			//{"vehicleId": "string","serviceId": "string"}
			root.put("cmd", "updateVehicleServiceDef");
			root.put("params", params);
			params.put("vehicleId", objid);
			// serviceId is a fixed string joining two values with a semicolon.
			// updateSingleVehicleServiceDef sends a single fixed value instead.
			params.put("serviceId", "1000;3000");
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String validateDevice(String deviceSn, String deviceId) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "validateDevice");
			root.put("params", params);
			params.put("deviceSn", deviceSn);
			params.put("deviceId", deviceId);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String bindDeviceVehicle(String objId, String deviceId) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "bindDeviceVehicle");
			root.put("params", params);
			params.put("objId", objId);
			params.put("deviceId", deviceId);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String delVehicle(String objId) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "delVehicle");
			root.put("params", params);
			params.put("objId", objId);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * bindDeviceVehicle and unBindDeviceVehicle build identical params and differ only in the
	 * command.
	 */
	public static String unBindDeviceVehicle(String objId, String deviceId) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "unBindDeviceVehicle");
			root.put("params", params);
			params.put("objId", objId);
			params.put("deviceId", deviceId);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * privId must not be null, because the enhanced for loop would throw NullPointerException,
	 * which escapes the catch. Each element is copied into the JSON array in order, and an empty
	 * array sends "privId":[]. toEveryone and toFriends are always false.
	 */
	public static String grantPrivacy(String objId, String userName, String[] privId) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "grantPrivacy");
			root.put("params", params);
			params.put("objId", objId);
			params.put("userName", userName);
			params.put("toEveryone", false);
			params.put("toFriends", false);
			JSONArray jsonarr = new JSONArray();
			for (String privilege : privId) {
				jsonarr.put(privilege);
			}
			params.put("privId", jsonarr);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * isPage and onePageNum are strings here, while pageNo is a JSON number, so the payload mixes
	 * both types.
	 */
	public static String publicObjList(int pageNo) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "publicObjList");
			root.put("params", params);
			params.put("isPage", "1");
			// 单页显示20条数据
			params.put("onePageNum", "20");
			params.put("pageNo", pageNo);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String vehicleDisplacementList(String productId) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleDisplacementList");
			root.put("params", params);
			params.put("productId", productId);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * "today" is always the number 1, and month is passed through as text.
	 */
	public static String getMonthStatistics(String vehicleId, String month) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "vehicleSummary");
			root.put("params", params);
			params.put("vehicleId", vehicleId);
			params.put("month", month);
			params.put("today", 1);
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	public static String getLastVehicleExam(){
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		String result = null;
		try {
			root.put("cmd", "getLastVehicleExam");
			root.put("params", params);

			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * getCurrVehicleExam, getVehicleExamProgress, vehicleExam and getVehicleExamEvent all send
	 * only vehicleId and differ solely in the command.
	 */
	public static String getCurrVehicleExam(String vehicleId){
		JSONObject root =new JSONObject();
		JSONObject params =new JSONObject();
		String result=null;
		try {
			root.put("cmd", "getCurrVehicleExam");
			root.put("params", params);
			
			params.put("vehicleId", vehicleId);
			
			result=root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getVehicleExamProgress(String vehicleId){
		JSONObject root =new JSONObject();
		JSONObject params =new JSONObject();
		String result=null;
		try {
			root.put("cmd", "getVehicleExamProgress");
			root.put("params", params);
			
			params.put("vehicleId", vehicleId);
			
			result=root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String vehicleExam(String vehicleId){
		JSONObject root =new JSONObject();
		JSONObject params =new JSONObject();
		String result=null;
		try {
			root.put("cmd", "vehicleExam");
			root.put("params", params);
			
			params.put("vehicleId", vehicleId);
			
			result=root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getVehicleExamEvent(String vehicleId){
		JSONObject root =new JSONObject();
		JSONObject params =new JSONObject();
		String result=null;
		try {
			root.put("cmd", "getVehicleExamEvent");
			root.put("params", params);
			
			params.put("vehicleId", vehicleId);
			
			result=root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * @param userId 共享者id
	 * @param objId 共享物id
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 */
	public static String getShareTrack(String userId,String  objId,String  startTime,String  endTime) {
		// The times go out as "startTime" and "endTime", whereas the track builders above use
		// "beginTime".
		JSONObject root =new JSONObject();
		JSONObject params =new JSONObject();
		String result=null;
		try {
            root.put("cmd", "shareTrack");
			root.put("params", params);
			
			params.put("userId", userId);
			params.put("objId", objId);
			
			params.put("startTime", startTime);
			params.put("endTime", endTime);
			
			result=root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getVehicleFuelAna(String vehicle,String targetTime){
		//{"cmd": "vehicleFuelAna","params": {"vehicleId":"string","month":"string"}}
		JSONObject root =new JSONObject();
		// The targetTime argument is written as "month". getMonthStatistics sends the same two
		// keys under another command and also adds "today".
		JSONObject params =new JSONObject();
		String result=null;
		try {
			root.put("cmd", "vehicleFuelAna");
			root.put("params", params);
			
			params.put("vehicleId", vehicle);
			params.put("month", targetTime);
			
			result=root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String initVehicleServiceDef(String vehicle){
		//{"cmd": "initVehicleServiceDef","params": {"vehicleId":"string"}}
		
		JSONObject root =new JSONObject();
		// Sends only vehicleId, while updateVehicleServiceDef adds a fixed serviceId to the same
		// field.
		JSONObject params =new JSONObject();
		String result=null;
		try {
			root.put("cmd", "initVehicleServiceDef");
			root.put("params", params);
			
			params.put("vehicleId", vehicle);			
			result=root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
		
	}
}

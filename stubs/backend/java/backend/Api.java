/*
 * Stand-in for the outside fleet-tracking backend's JSON command servers (saasapi, umpapi, pushapi,
 * PeccancyIntf): one dispatcher on the command name. Requests are {"cmd","params","auth"}; every
 * answer is {result, resultNote, totalRecordNum, pageNo, pages, detail}. What requests create or
 * change lives in the merged data object (Backend.db) until reset(); what only a device or a third
 * party would make is read from the data files (vehicleData keyed by vehicle, messages by user).
 * To add a command: one "case" line in dispatch() and one small method.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

class Api {
	/** Commands served by /saasapi/umpapi (and only there). */
	static final Set<String> UMP = new HashSet<String>(Arrays.asList("changePassword", "modUser", "provinceList",
			"cityList", "userPasswordReset"));
	/** Commands answered without a signed-in session. */
	static final Set<String> OPEN = new HashSet<String>(Arrays.asList("init", "register", "signin",
			"checkUserUnqiue", "provinceList", "cityList", "userPasswordReset", "regTerminal",
			"serviceObjsRealTrack", "vehicleDynamicInfo"));
	/** Of OPEN, these are checked like any other when the request carries an auth block. */
	static final Set<String> RAW = new HashSet<String>(Arrays.asList("serviceObjsRealTrack", "vehicleDynamicInfo"));

	final Backend b;
	final Set<String> sessions = new HashSet<String>();
	final Map<String, Integer> cursor = new HashMap<String, Integer>();
	final Map<String, Integer> examStep = new HashMap<String, Integer>();
	final Map<String, JSONObject> examDone = new HashMap<String, JSONObject>();
	final Set<String> delivered = new HashSet<String>();
	final Random random = new Random();
	/** The signed-in user of the request being answered (null for open commands). */
	String user;
	JSONObject me;

	Api(Backend b) {
		this.b = b;
	}

	void clear() {
		sessions.clear();
		cursor.clear();
		examStep.clear();
		examDone.clear();
		delivered.clear();
	}

	static class Fail extends Exception {
		final int code;
		JSONObject detail = new JSONObject();

		Fail(int code, String note) {
			super(note);
			this.code = code;
		}

		Fail with(JSONObject d) {
			detail = d;
			return this;
		}
	}

	static class Out {
		int result, total, pageNo, pages = 1;
		String note = "操作成功";
		JSONObject detail = new JSONObject();

		Out d(String k, Object v) throws JSONException {
			detail.put(k, v);
			return this;
		}
	}

	JSONObject call(String endpoint, String body) {
		Out o = new Out();
		user = null;
		me = null;
		try {
			JSONObject req;
			try {
				req = new JSONObject(body);
			} catch (JSONException e) {
				throw new Fail(1, "请求格式错误");
			}
			String cmd = req.optString("cmd");
			JSONObject p = req.optJSONObject("params");
			if (p == null)
				p = new JSONObject();
			if (UMP.contains(cmd) != endpoint.equals("umpapi"))
				throw new Fail(1, "不支持的命令：" + cmd);
			JSONObject auth = req.optJSONObject("auth");
			if (!OPEN.contains(cmd) || (RAW.contains(cmd) && auth != null && auth.has("userName")))
				signedIn(auth);
			dispatch(cmd, p, o);
			o.total = Math.max(o.total, 0);
		} catch (Fail f) {
			o = new Out();
			o.result = f.code;
			o.note = f.getMessage();
			o.detail = f.detail;
		} catch (Exception e) {
			e.printStackTrace();
			o = new Out();
			o.result = 1;
			o.note = "请求参数错误";
		}
		JSONObject r = new JSONObject();
		try {
			r.put("result", o.result).put("resultNote", o.note).put("totalRecordNum", String.valueOf(o.total))
					.put("pageNo", String.valueOf(o.pageNo)).put("pages", String.valueOf(o.pages))
					.put("detail", o.detail);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return r;
	}

	void dispatch(String cmd, JSONObject p, Out o) throws Exception {
		switch (cmd) {
		// account
		case "init": init(p, o); break;
		case "signin": signin(p, o); break;
		case "register": register(p, o); break;
		case "checkUserUnqiue": if (users().has(p.optString("userName"))) throw new Fail(3, "该用户名已被注册"); break;
		case "provinceList": o.d("provinceList", list(b.db.optJSONArray("provinces"), "没有省份数据", o)); break;
		case "cityList": o.d("cityList", list(obj(b.db, "cities").optJSONArray(p.optString("provinceId")), "没有城市数据", o)); break;
		case "userPasswordReset": passwordReset(p, o); break;
		case "changePassword": changePassword(p, o); break;
		case "modUser": modUser(p, o); break;
		case "syncPushId": me.put("pushId", p.optString("pushId")); break;
		case "setDefaultServiceObj": setDefault(p, o); break;
		case "addFeedback": feedback(p, o); break;
		case "regTerminal": arr(b.db, "terminals").put(p); break;
		// vehicle lists
		case "availableObjList": available(p, o); break;
		case "grantToMeVehicleList": page(o, "vehicleList", items(v -> granted(v) != null), p, 10, "没有授权给您的车辆"); break;
		case "publicObjList": page(o, "vehicleList", items(v -> !owner(v) && isPublic(v)), p, 10, "车友汇暂无车辆"); break;
		case "corpVehicleList": corpVehicles(p, o); break;
		case "mySimpVehicleList": simpleList(p, o); break;
		case "myGrantedVehicleList": manageList(p, o); break;
		case "searchVehicle": search(p, o); break;
		// vehicle properties
		case "vehicleProperty": property(p, o); break;
		case "modVehicleProperty": modProperty(p, "basicProperty"); break;
		case "modSalesProperty": modProperty(p, "salesProperty"); break;
		case "modInsurProperty": modProperty(p, "insurProperty"); break;
		case "modCommProperty": modProperty(p, "commProperty"); break;
		case "insuranceCorpList": o.d("corpList", list(b.db.optJSONArray("insuranceCorps"), "没有保险公司数据", o)); break;
		case "vehicleBrandInfo": o.d("brandList", list(b.db.optJSONArray("brands"), "没有品牌数据", o)); break;
		case "vehicleProductInfo": o.d("productList", list(obj(b.db, "products").optJSONArray(p.optString("brandId")), "该品牌暂无车型数据", o)); break;
		case "vehicleDisplacementList": o.d("vehicleDisplacement", list(obj(b.db, "displacements").optJSONArray(p.optString("productId")), "该车型暂无排量数据", o)); break;
		// vehicle management
		case "addVehicle": addVehicle(p, o); break;
		case "updateVehicleServiceDef": mine(p.optString("vehicleId")).put("services", new JSONArray(Arrays.asList(p.optString("serviceId").split(";")))); break;
		case "initVehicleServiceDef": mine(p.optString("vehicleId")).put("services", b.db.optJSONArray("defaultServices")); break;
		case "validateDevice": o.d("deviceId", freeDevice(p.optString("deviceId"), p.optString("deviceSn")).optString("deviceId")); break;
		case "bindDeviceVehicle": bind(p, o); break;
		case "unBindDeviceVehicle": unbind(p); break;
		case "delVehicle": delVehicle(p); break;
		case "regBindDevice": regBind(p, o); break;
		case "grantPrivacy": grant(mine(p.optString("objId")), p.optString("userName"), p.optJSONArray("privId")); break;
		case "grantViewPrivacy": grant(mine(p.optString("objId")), p.optString("userName"), new JSONArray().put(p.optString("privId", "100"))); break;
		case "revokeViewPrivacy": revoke(p); break;
		case "transformVehiclePublicState": publicState(p); break;
		case "transformVehicleInvisibleState": mine(p.optString("vehicleId")).put("invisibleStatus", p.optInt("invisibleState")); break;
		// positions and tracks
		case "serviceObjsRealTrack": realTrack(p, o); break;
		case "vehicleDynamicInfo": dynamic(p, o); break;
		case "trackSegmentList": segments(p, o); break;
		case "trackSegmentListWithTime": segmentsWithTime(p, o); break;
		case "segTrackPressData": case "vehicleTrackPressData": points(p, o); break;
		case "shareTrack": shareTrack(p, o); break;
		// exams and condition
		case "getLastVehicleExam": lastExams(o); break;
		case "vehicleExam": startExam(p); break;
		case "getVehicleExamProgress": examProgress(p, o); break;
		case "getCurrVehicleExam": currentExam(p, o); break;
		case "getVehicleExamEvent": examEvents(p, o); break;
		case "realTimeDetectHtml": detectHtml(p, o); break;
		case "vehicleDetect": o.detail = fromData(p.optString("objId"), "detect", "暂无车辆检测数据"); break;
		case "vehicleStatus": vehicleStatus(p, o); break;
		case "vehicleTroubleCode": troubles(p, o, false); break;
		case "vehicleTroubleCodeHis": troubles(p, o, true); break;
		// maintenance and statistics
		case "indVecMStatusList": maintainStatus(p, o); break;
		case "indMaintainHisList": maintainHistory(p, o); break;
		case "getVecMaintainCfg": maintainCfg(p, o); break;
		case "setVecMaintainCfg": setMaintainCfg(p); break;
		case "vendor4SList": vendors(p, o); break;
		case "vehicleSummary": summary(p, o); break;
		case "vehicleFuelAna": fuel(p, o); break;
		// points of interest
		case "POISearchList": poiSearch(p, o); break;
		case "keywordHint": keywordHint(p, o); break;
		case "POIDetail": o.detail = copy(poi(p.optString("poiId"))); break;
		case "favoriteAdd": favorites().put(p.optString("vendorId"), poi(p.optString("vendorId")).optString("name")); break;
		case "favoriteDelete": favorites().remove(p.optString("vendorId")); break;
		case "favoriteList": favoriteList(p, o); break;
		// fences and areas
		case "listEfence": fenceList(p, o); break;
		case "viewEfence": o.detail = fenceView(fence(p.optJSONArray("efenceId").optString(0))); break;
		case "createEfence": fenceSave(p, null, o); break;
		case "modifyEfence": fenceSave(p, fence(p.getJSONObject("basic").getJSONArray("efenceId").optString(0)), o); break;
		case "deleteEfence": deleteFences(p.optJSONArray("efenceId")); break;
		case "activeEfence": fence(p.optString("efenceId")).getJSONObject("basic").put("active", 1); break;
		case "deactiveEfence": fence(p.optString("efenceId")).getJSONObject("basic").put("active", 0); break;
		case "listArea": o.d("areaList", list(arr(obj(b.db, "areas"), user), "您还没有创建监控区域", o)); break;
		case "createArea": createArea(p, o); break;
		case "deleteArea": deleteArea(p.optString("areaId")); break;
		// third parties
		case "rentCorpList": rentCorps(p, o); break;
		case "rentCorpVehicleList": page(o, "rentCorpVehicleList", all(obj(b.db, "rentCorpVehicles").optJSONArray(p.optString("corpId"))), p, 10, "该公司暂无可租车辆"); break;
		case "thirdPartyApp": thirdParty(p, o); break;
		case "listPecc": violations(p, o); break;
		case "vinAnalysis": vin(p, o); break;
		case "viewAlarmSetting": alarmSettings(o); break;
		case "setupAlarm": setupAlarm(p); break;
		// pushed messages
		case "pushMsgList": pushMessages(p, o); break;
		case "syncPushMsgStatus": delivered.add(p.optString("recUid")); break;
		default:
			throw new Fail(1, "不支持的命令：" + cmd);
		}
	}

	// ---------------------------------------------------------------- account

	void signedIn(JSONObject auth) throws Exception {
		String name = auth == null ? "" : auth.optString("userName");
		JSONObject u = users().optJSONObject(name);
		if (u == null || !u.optString("password").equals(auth.optString("password")))
			throw new Fail(2, "用户名或密码错误");
		if (!sessions.contains(name))
			throw new Fail(10, "登录已超时，请重新登录");
		user = name;
		me = u;
	}

	void init(JSONObject p, Out o) throws Exception {
		JSONObject cfg = obj(b.db, "config");
		JSONObject up = cfg.optJSONObject("update");
		o.d("classList", cfg.optJSONArray("classList")).d("sysConfig", cfg.optJSONObject("sysConfig"))
				.d("emailMsg", cfg.optString("emailMsg")).d("smsMsg", cfg.optString("smsMsg"));
		// an optional update may be skipped: the app then goes on with the configuration sent along
		if (up != null && compareVersion(up.optString("version"), p.optString("appVersion")) > 0)
			throw new Fail(511, "发现新版本" + up.optString("version")).with(o.detail.put("update", up));
	}

	static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? num(x[i]) : 0, n = i < y.length ? num(y[i]) : 0;
			if (m != n)
				return m - n;
		}
		return 0;
	}

	void signin(JSONObject p, Out o) throws Exception {
		// names are kept in lower case, as the app sends them after sign-in
		String name = p.optString("userName").toLowerCase(Locale.ROOT);
		JSONObject u = users().optJSONObject(name);
		if (u == null || !u.optString("password").equals(p.optString("password")))
			throw new Fail(2, "用户名或密码错误");
		sessions.add(name);
		user = name;
		me = u;
		o.d("userType", u.optInt("userType", 1)).d("userId", u.optString("userId")).d("mobile", u.optString("mobile"));
		JSONObject priv = vehicles().optJSONObject(u.optString("defaultPrivObjId"));
		if (priv == null || !owner(priv)) {
			List<JSONObject> mine = vehicleList(this::owner);
			priv = mine.isEmpty() ? null : mine.get(0);
		}
		if (priv != null)
			o.d("defaultPrivObjId", priv.optString("objId")).d("privLpno", priv.optString("lpno")).d("privIdName",
					priv.optString("idName"));
		JSONObject share = vehicles().optJSONObject(u.optString("defaultShareObjId"));
		if (share != null && canSee(share))
			o.d("defaultShareObjId", share.optString("objId")).d("shareLpno", share.optString("lpno"))
					.d("shareIdName", share.optString("idName"));
		JSONObject city = city(u.optString("cityId"));
		if (city != null)
			o.d("cityId", city.optString("cityId")).d("cityName", city.optString("cityName"))
					.d("provinceId", city.optString("provinceId")).d("provinceName", city.optString("provinceName"));
	}

	void register(JSONObject p, Out o) throws Exception {
		String name = p.optString("userName").trim();
		if (name.isEmpty() || p.optString("password").isEmpty())
			throw new Fail(1, "用户名和密码不能为空");
		if (users().has(name))
			throw new Fail(3, "该用户名已被注册");
		JSONObject u = new JSONObject();
		for (String k : new String[] { "password", "email", "nickName", "realName", "mobile", "provinceId", "cityId" })
			u.put(k, p.optString(k));
		u.put("userType", 1).put("userId", newId("U", users()));
		users().put(name, u);
		o.d("userName", name).d("userId", u.getString("userId"));
	}

	void passwordReset(JSONObject p, Out o) throws Exception {
		JSONObject u = users().optJSONObject(p.optString("userName"));
		if (u == null)
			throw new Fail(2, "用户名不存在");
		boolean mail = "1".equals(p.optString("flag"));
		String to = mail ? u.optString("email") : u.optString("mobile");
		if (to.isEmpty() || !to.equalsIgnoreCase(p.optString(mail ? "email" : "mobile").trim()))
			throw new Fail(21, mail ? "邮箱地址与帐号绑定的邮箱不一致" : "手机号码与帐号绑定的手机号码不一致");
		String pw = String.format("%06d", random.nextInt(1000000));
		u.put("password", pw);
		sessions.remove(p.optString("userName"));
		b.outbox.add(to + ": 您的帐号" + p.optString("userName") + "的新密码为" + pw + "，请登录后尽快修改。");
		String shown = mail ? to.replaceAll("^(.).*(@.*)$", "$1***$2") : to.replaceAll("^(\\d{3})\\d*(\\d{4})$", "$1****$2");
		o.d("msg", "新密码已发送至" + (mail ? "邮箱" : "手机") + shown + "，请查收。");
	}

	void changePassword(JSONObject p, Out o) throws Exception {
		if (!user.equals(p.optString("userName")))
			throw new Fail(4, "只能修改当前登录帐号的密码");
		if (!me.optString("password").equals(p.optString("oldPassword")))
			throw new Fail(22, "原密码错误");
		if (p.optString("newPassword").length() < 6)
			throw new Fail(1, "新密码不能少于6位");
		me.put("password", p.optString("newPassword"));
	}

	void modUser(JSONObject p, Out o) throws Exception {
		if (!user.equals(p.optString("userName")))
			throw new Fail(4, "只能修改当前登录帐号的信息");
		if (p.has("mobile"))
			me.put("mobile", p.optString("mobile"));
		if (p.has("cityId")) {
			JSONObject c = city(p.optString("cityId"));
			if (c == null || !c.optString("provinceId").equals(p.optString("provinceId")))
				throw new Fail(1, "城市与省份不符");
			me.put("cityId", p.optString("cityId")).put("provinceId", p.optString("provinceId"));
		}
	}

	void setDefault(JSONObject p, Out o) throws Exception {
		String priv = p.optString("defaultPrivObjId"), share = p.optString("defaultShareObjId");
		if (!priv.isEmpty())
			me.put("defaultPrivObjId", mine(priv).optString("objId"));
		if (!share.isEmpty() && canSee(vehicle(share)))
			me.put("defaultShareObjId", share);
	}

	void feedback(JSONObject p, Out o) throws Exception {
		if (p.optString("content").trim().isEmpty())
			throw new Fail(1, "反馈内容不能为空");
		arr(b.db, "feedback").put(new JSONObject().put("userName", user).put("content", p.optString("content"))
				.put("time", now()));
	}

	// ---------------------------------------------------------------- vehicle lists

	void available(JSONObject p, Out o) throws Exception {
		JSONArray mine = items(this::owner);
		o.d("hasPrivate", mine.length() > 0 ? "1" : "0").d("private", mine)
				.d("hasGranted", vehicleList(v -> granted(v) != null).isEmpty() ? "0" : "1")
				.d("hasPublic", vehicleList(v -> !owner(v) && isPublic(v)).isEmpty() ? "0" : "1");
		o.total = mine.length();
	}

	void simpleList(JSONObject p, Out o) throws Exception {
		boolean withGranted = "1".equals(p.optString("showGranted"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject v : vehicleList(v -> owner(v) || (withGranted && granted(v) != null)))
			l.add(new JSONObject().put("objId", v.optString("objId")).put("lpno", v.optString("lpno"))
					.put("idName", v.optString("idName")));
		page(o, "vehicleList", l, p, 10, "您还没有添加车辆");
	}

	void manageList(JSONObject p, Out o) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject v : vehicleList(this::owner)) {
			JSONObject i = new JSONObject();
			for (String k : new String[] { "objId", "idName", "lpno", "vehiclePhone", "serviceTypeDesc" })
				i.put(k, v.optString(k));
			i.put("isbind", bound(v) ? 1 : 0).put("canCarpool", v.optInt("canCarpool")).put("ispublic", v.optInt("ispublic"))
					.put("invisibleStatus", v.optInt("invisibleStatus"));
			i.put("grantedTo", new JSONArray(keys(obj(v, "grants"))));
			l.add(i);
		}
		page(o, "vehicleList", l, p, 10, "您还没有添加车辆");
	}

	void corpVehicles(JSONObject p, Out o) throws Exception {
		String corp = p.optString("corpId"), dept = p.optString("deptId");
		if (corp.isEmpty() || !corp.equals(me.optString("corpId")))
			throw new Fail(4, "您不属于该单位，无权查看");
		page(o, "vehicleList", items(v -> corp.equals(v.optString("corpId"))
				&& (dept.isEmpty() || dept.equals(v.optString("deptId")))), p, 10, "该部门暂无车辆");
	}

	void search(JSONObject p, Out o) throws Exception {
		String key = null;
		for (String k : new String[] { "lpno", "idName", "provinceId", "cityId", "cityName" })
			if (p.has(k))
				key = k;
		if (key == null)
			throw new Fail(1, "请输入查询条件");
		String value = p.optString(key).trim().toUpperCase(Locale.ROOT);
		String k = key;
		JSONArray found = items(v -> {
			if (!owner(v) && granted(v) == null && !isPublic(v))
				return false;
			JSONObject c = city(vehicleCity(v));
			switch (k) {
			case "lpno": case "idName":
				return !value.isEmpty() && v.optString(k).toUpperCase(Locale.ROOT).contains(value);
			case "cityName":
				return c != null && !value.isEmpty() && c.optString("cityName").startsWith(value);
			default:
				return c != null && value.equals(c.optString(k));
			}
		});
		page(o, "objList", all(found), p, 10, "没有找到符合条件的车辆");
	}

	/** One vehicle as the lists show it, with where it is now. */
	JSONObject item(JSONObject v) throws Exception {
		JSONObject i = new JSONObject();
		for (String k : new String[] { "objId", "color", "lpno", "idName", "picture", "serviceTypeDesc" })
			i.put(k, v.optString(k));
		JSONArray pt = position(v, false);
		int status = status(v);
		i.put("objType", v.optInt("objType", 1)).put("isOwner", owner(v) ? 1 : granted(v) != null ? 2 : 0)
				.put("ispublic", isPublic(v) ? "1" : "0").put("invisibleStatus", v.optInt("invisibleStatus"))
				.put("hasExtStatus", hasExt(v) ? "1" : "0").put("onlineStatus", status)
				.put("curUser", v.optString("curUser", obj(users(), v.optString("owner")).optString("nickName")))
				.put("longitude", pt == null ? 0 : pt.getDouble(0)).put("latitude", pt == null ? 0 : pt.getDouble(1))
				.put("speed", pt == null || status != 1 ? "0" : pt.optString(2)).put("direction", pt == null ? 0 : pt.optInt(3))
				.put("offlineTime", pt == null || status == 1 ? "" : pt.optString(7));
		return i;
	}

	JSONArray items(Predicate<JSONObject> which) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject v : vehicleList(which))
			a.put(item(v));
		return a;
	}

	// ---------------------------------------------------------------- vehicle properties

	static final String[] BLOCKS = { "basicProperty", "salesProperty", "insurProperty", "commProperty" };

	void property(JSONObject p, Out o) throws Exception {
		JSONObject v = visible(dec(p.optString("objId")));
		o.d("objProperty", new JSONObject().put("objId", v.optString("objId")).put("objType", v.optInt("objType", 1))
				.put("lpno", v.optString("lpno")).put("idName", v.optString("idName")));
		for (String block : BLOCKS) {
			JSONObject out = copy(obj(obj(b.db, "vehicleDefaults"), block));
			Backend.merge(out, obj(v, block));
			out.put("objId", v.optString("objId"));
			o.d(block, out);
		}
		JSONObject basic = o.detail.getJSONObject("basicProperty");
		basic.put("licensePlateNo", v.optString("lpno")).put("idName", v.optString("idName"))
				.put("color", v.optString("color")).put("hasExtStatus", hasExt(v) ? "1" : "0");
		JSONObject brand = find(b.db.optJSONArray("brands"), "id", basic.optString("brandId"));
		if (brand != null)
			basic.put("brandName", brand.optString("name"));
		JSONObject product = find(obj(b.db, "products").optJSONArray(basic.optString("brandId")), "id",
				basic.optString("productId"));
		if (product != null)
			basic.put("productName", product.optString("name"));
	}

	void modProperty(JSONObject p, String block) throws Exception {
		JSONObject in = p.optJSONObject(block);
		if (in == null)
			throw new Fail(1, "缺少车辆属性");
		JSONObject v = mine(in.optString("objId"));
		if (block.equals("basicProperty")) {
			String lpno = in.optString("licensePlateNo", v.optString("lpno")).trim();
			if (lpno.isEmpty())
				throw new Fail(1, "车牌号不能为空");
			if (!lpno.equals(v.optString("lpno")) && !vehicleList(x -> lpno.equals(x.optString("lpno"))).isEmpty())
				throw new Fail(41, "该车牌号已存在");
			v.put("lpno", lpno).put("idName", in.optString("idName", v.optString("idName")))
					.put("color", in.optString("color", v.optString("color")));
			for (String k : new String[] { "licensePlateNo", "hasExtStatus", "objId" })
				in.remove(k);
		}
		Backend.merge(obj(v, block), in);
	}

	// ---------------------------------------------------------------- vehicle management

	void addVehicle(JSONObject p, Out o) throws Exception {
		String lpno = p.optString("lpno").trim();
		if (lpno.isEmpty())
			throw new Fail(1, "车牌号不能为空");
		if (!vehicleList(v -> lpno.equals(v.optString("lpno"))).isEmpty())
			throw new Fail(41, "该车牌号已存在");
		if (find(b.db.optJSONArray("brands"), "id", p.optString("brandId")) == null)
			throw new Fail(1, "请选择车辆品牌");
		String id = newId("V", vehicles());
		JSONObject basic = new JSONObject().put("brandId", p.optString("brandId")).put("productId", p.optString("productId"))
				.put("engineDisplacement", p.optString("displacement")).put("transmissionType", p.optString("transmissionType"))
				.put("fuelType", p.optString("fuelType")).put("vin", p.optString("vin"))
				.put("displayDistance", p.optString("dashboardMileage", "0")).put("ownerName", me.optString("realName"))
				.put("ownerTelephone", me.optString("mobile"));
		JSONObject v = new JSONObject().put("objId", id).put("owner", user).put("objType", 1).put("lpno", lpno)
				.put("idName", p.optString("idName")).put("color", p.optString("color"))
				.put("picture", obj(b.db, "config").optString("defaultPicture")).put("deviceId", "")
				.put("ispublic", 0).put("canCarpool", 0).put("invisibleStatus", 0).put("cityId", me.optString("cityId"))
				.put("grants", new JSONObject()).put("basicProperty", basic);
		vehicles().put(id, v);
		o.d("objId", id);
	}

	JSONObject freeDevice(String deviceId, String sn) throws Exception {
		JSONObject d = obj(b.db, "devices").optJSONObject(deviceId);
		if (d == null)
			throw new Fail(51, "设备序列号不存在");
		if (!d.optString("deviceSn").equals(sn))
			throw new Fail(52, "设备编号与设备序列号不匹配");
		if (!vehicleList(v -> deviceId.equals(v.optString("deviceId"))).isEmpty())
			throw new Fail(53, "该设备已绑定其他车辆");
		return d.put("deviceId", deviceId);
	}

	void bind(JSONObject p, Out o) throws Exception {
		JSONObject v = mine(p.optString("objId"));
		if (bound(v))
			throw new Fail(54, "该车辆已绑定终端");
		JSONObject d = obj(b.db, "devices").optJSONObject(p.optString("deviceId"));
		if (d == null)
			throw new Fail(51, "设备序列号不存在");
		freeDevice(p.optString("deviceId"), d.optString("deviceSn"));
		v.put("deviceId", p.optString("deviceId"));
		o.d("operateDeptName", d.optString("operateDeptName"));
	}

	void unbind(JSONObject p) throws Exception {
		JSONObject v = mine(p.optString("objId"));
		if (!bound(v))
			throw new Fail(55, "该车辆未绑定终端");
		v.put("deviceId", "");
	}

	void delVehicle(JSONObject p) throws Exception {
		JSONObject v = mine(p.optString("objId"));
		if (bound(v))
			throw new Fail(56, "请先解除终端绑定再删除车辆");
		vehicles().remove(v.optString("objId"));
	}

	void regBind(JSONObject p, Out o) throws Exception {
		JSONObject d = null;
		for (String id : keys(obj(b.db, "devices")))
			if (p.optString("regCode").equals(obj(b.db, "devices").getJSONObject(id).optString("regCode")))
				d = freeDevice(id, obj(b.db, "devices").getJSONObject(id).optString("deviceSn"));
		if (d == null)
			throw new Fail(51, "注册码无效");
		String lpno = p.optString("lpno").trim();
		List<JSONObject> l = vehicleList(v -> owner(v) && lpno.equals(v.optString("lpno")));
		if (l.isEmpty()) {
			addVehicle(new JSONObject().put("lpno", lpno).put("idName", p.optString("idName"))
					.put("brandId", b.db.getJSONArray("brands").getJSONObject(0).optString("id")), o);
			l = vehicleList(v -> owner(v) && lpno.equals(v.optString("lpno")));
		}
		l.get(0).put("deviceId", d.optString("deviceId")).put("objType", p.optInt("objType", 1));
		o.d("objId", l.get(0).optString("objId"));
	}

	void grant(JSONObject v, String to, JSONArray privs) throws Exception {
		if (!users().has(to))
			throw new Fail(2, "用户" + to + "不存在");
		if (to.equals(user))
			throw new Fail(1, "不能授权给自己");
		JSONArray have = obj(v, "grants").optJSONArray(to);
		JSONArray all = have == null ? new JSONArray() : have;
		for (int i = 0; privs != null && i < privs.length(); i++)
			if (!contains(all, privs.optString(i)))
				all.put(privs.optString(i));
		obj(v, "grants").put(to, all);
	}

	void revoke(JSONObject p) throws Exception {
		JSONObject v = mine(p.optString("objId"));
		if (obj(v, "grants").remove(p.optString("userName")) == null)
			throw new Fail(11, "该用户没有此车辆的权限");
	}

	void publicState(JSONObject p) throws Exception {
		JSONObject v = mine(p.optString("vehicleId"));
		v.put("ispublic", p.optInt("shareState")).put("canCarpool", p.optInt("canCarpool"));
		if (p.has("serviceTypeDesc"))
			v.put("serviceTypeDesc", p.optString("serviceTypeDesc"));
		if (p.has("vehiclePhone"))
			v.put("vehiclePhone", p.optString("vehiclePhone"));
	}

	// ---------------------------------------------------------------- positions and tracks

	void realTrack(JSONObject p, Out o) throws Exception {
		JSONObject v = vehicle(p.optString("paraValue"));
		if (user != null && !canSee(v))
			throw new Fail(4, "您无权查看该车辆");
		JSONArray pt = position(v, true);
		if (pt == null)
			throw new Fail(11, "该车辆暂无定位信息");
		int status = status(v);
		o.d("objList", new JSONArray().put(new JSONObject().put("objId", v.optString("objId"))
				.put("longitude", pt.getDouble(0)).put("latitude", pt.getDouble(1))
				.put("posSpeed", status == 1 ? pt.optString(2) : "0").put("posDirection", pt.optString(3))
				.put("posTime", status == 1 ? now() : pt.optString(7)).put("onlineStatus", status)));
		o.total = 1;
	}

	void dynamic(JSONObject p, Out o) throws Exception {
		JSONObject v = vehicle(p.optString("objId"));
		if (user != null && !canSee(v))
			throw new Fail(4, "您无权查看该车辆");
		JSONArray r = data(v).optJSONArray("dynamic");
		if (!bound(v) || r == null || r.length() == 0)
			throw new Fail(11, "暂无车辆实时数据");
		int i = cursor.merge(v.optString("objId") + "#dyn", 1, Integer::sum);
		o.detail = copy(r.getJSONObject(status(v) == 1 ? i % r.length() : r.length() - 1));
	}

	List<JSONObject> segmentList(JSONObject v) throws Exception {
		List<JSONObject> l = all(data(v).optJSONArray("segments"));
		l.sort((x, y) -> x.optString("startTime").compareTo(y.optString("startTime")));
		return l;
	}

	JSONObject segRow(JSONObject s) throws Exception {
		JSONObject r = copy(s);
		r.remove("points");
		r.remove("fuel");
		return r;
	}

	void segments(JSONObject p, Out o) throws Exception {
		JSONObject v = trackable(dec(p.optString("objId")));
		List<JSONObject> l = segmentList(v);
		Collections.reverse(l);
		double miles = 0;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : l) {
			miles += s.optDouble("mileAge", 0);
			rows.add(segRow(s));
		}
		page(o, "segList", rows, p, 10, "暂无轨迹记录");
		o.d("totalMileAge", fmt(miles));
	}

	void segmentsWithTime(JSONObject p, Out o) throws Exception {
		JSONObject v = trackable(dec(p.optString("objId")));
		String from = dec(p.optString("beginTime")), to = dec(p.optString("endTime"));
		JSONArray rows = new JSONArray();
		double miles = 0, fuel = 0;
		for (JSONObject s : segmentList(v)) {
			String t = s.optString("startTime");
			if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
				rows.put(segRow(s));
				miles += s.optDouble("mileAge", 0);
				fuel += s.optDouble("fuel", 0);
			}
		}
		if (rows.length() == 0)
			throw new Fail(11, "当日无轨迹记录");
		o.d("segList", rows).d("totalMileAge", fmt(miles)).d("totalFuelAge", fmt(fuel))
				.d("averageFuel", miles > 0 ? fmt(fuel * 100 / miles) : "");
		o.total = rows.length();
	}

	void points(JSONObject p, Out o) throws Exception {
		JSONObject v = trackable(dec(p.optString("objId")));
		String from = dec(p.optString("beginTime")), to = dec(p.optString("endTime"));
		JSONArray pts = new JSONArray();
		for (JSONObject s : segmentList(v)) {
			JSONArray a = s.optJSONArray("points");
			for (int i = 0; a != null && i < a.length(); i++) {
				String t = a.getJSONArray(i).optString(7);
				if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0)
					pts.put(a.getJSONArray(i));
			}
		}
		if (pts.length() == 0)
			throw new Fail(11, "该时段没有轨迹数据");
		o.d("pointdata", pts);
		o.total = pts.length();
	}

	void shareTrack(JSONObject p, Out o) throws Exception {
		JSONObject v = trackable(dec(p.optString("objId")));
		String from = dec(p.optString("startTime")), to = dec(p.optString("endTime"));
		String url = obj(b.db, "config").optString("shareTrackUrl") + "?objId=" + v.optString("objId") + "&from="
				+ from.replace(' ', '+') + "&to=" + to.replace(' ', '+') + "&user=" + user;
		String name = v.optString("idName").isEmpty() ? v.optString("lpno") : v.optString("idName");
		o.d("shareMsg", (me.optString("nickName").isEmpty() ? user : me.optString("nickName")) + "与您分享了" + name
				+ "在" + from + "至" + to + "的行驶轨迹，点击查看：" + url);
	}

	// ---------------------------------------------------------------- exams and condition

	void lastExams(Out o) throws Exception {
		JSONArray l = new JSONArray();
		for (JSONObject v : vehicleList(this::owner)) {
			JSONObject e = new JSONObject().put("vehicleId", v.optString("objId")).put("lpno", v.optString("lpno"))
					.put("idName", v.optString("idName")).put("picture", v.optString("picture"));
			String[] next = nextMaintain(v);
			e.put("nextMaintainNote", next[0]).put("nextMaintainValue", next[1]);
			JSONObject last = examDone.get(v.optString("objId"));
			if (last == null)
				last = obj(data(v), "exam").optJSONObject("last");
			if (!bound(v)) {
				e.put("examResultType", 0).put("note", "车辆未绑定终端，无法体检");
			} else if (last == null) {
				e.put("examResultType", 2).put("note", "尚未体检，点击开始体检");
			} else {
				e.put("examResultType", 1).put("examScore", last.optInt("examScore")).put("examTime", last.optString("examTime"))
						.put("note", last.optString("note")).put("betweenTime", since(last.optString("examTime")));
			}
			l.put(e);
		}
		if (l.length() == 0)
			throw new Fail(11, "您还没有添加车辆");
		o.d("examList", l);
		o.total = l.length();
	}

	void startExam(JSONObject p) throws Exception {
		JSONObject v = mine(p.optString("vehicleId"));
		if (!bound(v))
			throw new Fail(31, "车辆未绑定终端，无法体检");
		if (obj(data(v), "exam").optJSONArray("progress") == null)
			throw new Fail(32, "终端暂未上报数据，请稍后再试");
		examStep.put(v.optString("objId"), 0);
	}

	void examProgress(JSONObject p, Out o) throws Exception {
		JSONObject v = mine(p.optString("vehicleId"));
		String id = v.optString("objId");
		Integer step = examStep.get(id);
		if (step == null)
			throw new Fail(33, "没有正在进行的体检");
		JSONArray steps = obj(data(v), "exam").getJSONArray("progress");
		double rate = steps.getDouble(Math.min(step, steps.length() - 1));
		examStep.put(id, step + 1);
		if (rate >= 100) {
			rate = 100;
			JSONObject exam = obj(data(v), "exam");
			examDone.put(id, new JSONObject().put("examScore", exam.optInt("score")).put("note", exam.optString("note"))
					.put("examTime", now()));
			examStep.remove(id);
		}
		o.d("progressRate", rate);
	}

	void currentExam(JSONObject p, Out o) throws Exception {
		JSONObject v = mine(p.optString("vehicleId"));
		JSONObject r = examDone.get(v.optString("objId"));
		if (r == null)
			throw new Fail(34, examStep.containsKey(v.optString("objId")) ? "体检尚未完成" : "没有本次体检结果");
		String[] next = nextMaintain(v);
		o.detail = copy(r).put("lpno", v.optString("lpno")).put("nextMaintainNote", next[0])
				.put("nextMaintainValue", next[1]);
	}

	void examEvents(JSONObject p, Out o) throws Exception {
		JSONObject v = mine(p.optString("vehicleId"));
		JSONObject ev = obj(data(v), "exam").optJSONObject("events");
		if (ev == null || (examDone.get(v.optString("objId")) == null && obj(data(v), "exam").optJSONObject("last") == null))
			throw new Fail(11, "暂无体检结果");
		o.detail = copy(ev);
		for (String k : new String[] { "power", "chassis", "body", "genericNetwork", "hisTroubleCode", "other" })
			if (!o.detail.has(k))
				o.detail.put(k, new JSONArray());
	}

	void detectHtml(JSONObject p, Out o) throws Exception {
		JSONObject v = trackable(p.optString("vehicleId"));
		JSONArray r = data(v).optJSONArray("dynamic");
		if (!bound(v) || r == null || r.length() == 0)
			throw new Fail(11, "暂无车辆实时数据");
		JSONObject now = r.getJSONObject(r.length() - 1);
		JSONObject names = obj(b.db, "readingNames");
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"/></head><body><h3>")
				.append(esc(v.optString("lpno"))).append(" 实时车况</h3><p>检测时间：").append(now()).append("</p><table>");
		for (String k : keys(names))
			if (now.has(k))
				h.append("<tr><td>").append(esc(names.optString(k))).append("</td><td>").append(esc(now.optString(k)))
						.append("</td></tr>");
		h.append("</table><h4>故障码</h4><ul>");
		int n = 0;
		for (JSONObject t : all(data(v).optJSONArray("troubles")))
			if (t.optString("tcDisappearTime").isEmpty() && ++n > 0)
				h.append("<li>").append(esc(t.optString("tcCode"))).append(" ").append(esc(t.optString("tcMsg"))).append("</li>");
		h.append(n == 0 ? "<li>无</li>" : "").append("</ul></body></html>");
		o.d("webPage", h.toString());
	}

	void vehicleStatus(JSONObject p, Out o) throws Exception {
		JSONObject v = visible(dec(p.optString("objId")));
		o.d("serviceType", obj(v, "basicProperty").optString("serviceType")).d("carpool", v.optString("canCarpool", "0"))
				.d("publicStatus", isPublic(v) ? "1" : "0").d("onlineStatus", String.valueOf(status(v)));
	}

	void troubles(JSONObject p, Out o, boolean history) throws Exception {
		JSONObject v = trackable(p.optString("vehicleId"));
		JSONObject store = copy(obj(data(v), "authStore"));
		for (String k : new String[] { "authStoreId", "authStoreName", "authStorePhone", "authStoreAddress" })
			if (!store.has(k))
				store.put(k, "");
		String from = p.optString("beginTime"), to = p.optString("endTime"), code = p.optString("tcCode");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : all(data(v).optJSONArray("troubles"))) {
			String at = t.optString("tcReportTime");
			if (history ? (from.isEmpty() || at.compareTo(from) >= 0) && (to.isEmpty() || at.compareTo(to) <= 0)
					&& (code.isEmpty() || code.equalsIgnoreCase(t.optString("tcCode")))
					: t.optString("tcDisappearTime").isEmpty())
				l.add(t);
		}
		l.sort((x, y) -> y.optString("tcReportTime").compareTo(x.optString("tcReportTime")));
		if (l.isEmpty())
			throw new Fail(11, history ? "该时段没有故障记录" : "该车辆当前没有故障码").with(store);
		page(o, history ? "troubleCodeHisList" : "troubleCodeList", l, p, 10, "");
		Backend.merge(o.detail, store);
	}

	// ---------------------------------------------------------------- maintenance and statistics

	int currentMiles(JSONObject v) {
		return data(v).optInt("currentMiles", num(obj(v, "basicProperty").optString("displayDistance")));
	}

	/** An interval left unset: it never falls due and is shown as "--". */
	static final int UNSET = Integer.MAX_VALUE;

	/** Days and kilometres left to the next service, from the vehicle's settings; null if unset. */
	int[] maintainLeft(JSONObject v) throws Exception {
		JSONObject c = v.optJSONObject("maintainCfg");
		if (c == null || c.optString("lastMaintainDate").isEmpty())
			return null;
		Date last = new SimpleDateFormat("yyyy-MM-dd").parse(c.optString("lastMaintainDate"));
		long days = (System.currentTimeMillis() - last.getTime()) / 86400000L;
		return new int[] { c.optInt("cfgMaintainDays") <= 0 ? UNSET : c.optInt("cfgMaintainDays") - (int) days,
				c.optInt("cfgMaintainMiles") <= 0 ? UNSET : c.optInt("lastMaintainMiles") + c.optInt("cfgMaintainMiles") - currentMiles(v) };
	}

	static String leftText(int n) {
		return n == UNSET ? "--" : String.valueOf(n);
	}

	String[] nextMaintain(JSONObject v) throws Exception {
		int[] left = maintainLeft(v);
		if (left == null)
			return new String[] { "下次保养", "未设置" };
		if (left[0] <= 0 || left[1] <= 0)
			return new String[] { "保养已到期", "请尽快保养" };
		return new String[] { "距下次保养", leftText(left[1]) + "公里/" + leftText(left[0]) + "天" };
	}

	void maintainStatus(JSONObject p, Out o) throws Exception {
		JSONObject v = mine(p.optString("objId"));
		int[] left = maintainLeft(v);
		if (left == null)
			throw new Fail(11, "尚未设置保养信息");
		o.d("lpno", v.optString("lpno")).d("idName", v.optString("idName")).d("currentMiles", String.valueOf(currentMiles(v)))
				.d("vehicleList", new JSONArray().put(new JSONObject().put("objId", v.optString("objId"))
						.put("maintainDaysLeft", leftText(left[0])).put("maintainMilesLeft", leftText(left[1]))
						.put("vendorName", v.getJSONObject("maintainCfg").optString("vendorName"))));
	}

	void maintainHistory(JSONObject p, Out o) throws Exception {
		JSONObject v = mine(p.optString("objId"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject h : all(data(v).optJSONArray("maintainHistory")))
			l.add(copy(h).put("lpno", v.optString("lpno")));
		l.sort((x, y) -> y.optString("maintainDate").compareTo(x.optString("maintainDate")));
		page(o, "vmHisList", l, p, 10, "暂无保养记录");
	}

	void maintainCfg(JSONObject p, Out o) throws Exception {
		JSONObject v = mine(p.optString("objId"));
		o.detail = copy(obj(v, "maintainCfg"));
		for (String k : new String[] { "lastMaintainMiles", "cfgMaintainMiles", "cfgMaintainDays", "maintainRemindMiles",
				"maintainRemindDays", "lastMaintainDate", "vendorId", "vendorName" })
			if (!o.detail.has(k))
				o.detail.put(k, "");
		o.d("currentMiles", currentMiles(v));
	}

	void setMaintainCfg(JSONObject p) throws Exception {
		JSONObject v = mine(p.optString("objId"));
		if (num(p.optString("cfgMaintainMiles")) <= 0 && num(p.optString("cfgMaintainDays")) <= 0)
			throw new Fail(1, "请填写保养间隔里程或天数");
		JSONObject c = copy(p);
		c.remove("objId");
		JSONObject shop = find(b.db.optJSONArray("vendors4S"), "vendorId", c.optString("vendorId"));
		if (shop != null)
			c.put("vendorName", shop.optString("vendorName"));
		v.put("maintainCfg", c);
	}

	void vendors(JSONObject p, Out o) throws Exception {
		String city = p.optString("cityCode"), service = p.optString("offerService");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject s : all(b.db.optJSONArray("vendors4S")))
			if ((city.isEmpty() || city.equals(s.optString("cityId")))
					&& (service.isEmpty() || contains(s.optJSONArray("services"), service)))
				l.add(s);
		o.d("vendorList", list(new JSONArray(l), "当地暂无服务商", o));
	}

	/** The vehicle's driving days (yyyy-MM-dd, dayFuel, dayMile, hours) within a month, or all. */
	List<JSONObject> days(JSONObject v, String month) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject d : all(data(v).optJSONArray("days")))
			if (month == null || d.optString("day").startsWith(month))
				l.add(d);
		l.sort((x, y) -> x.optString("day").compareTo(y.optString("day")));
		return l;
	}

	static double sum(List<JSONObject> l, String k) {
		double s = 0;
		for (JSONObject d : l)
			s += d.optDouble(k, 0);
		return s;
	}

	void summary(JSONObject p, Out o) throws Exception {
		JSONObject v = trackable(dec(p.optString("vehicleId")));
		List<JSONObject> l = days(v, p.optString("month"));
		if (l.isEmpty())
			throw new Fail(11, "该月暂无统计数据");
		double fuel = sum(l, "dayFuel"), mile = sum(l, "dayMile");
		JSONArray list = new JSONArray();
		for (JSONObject d : l)
			list.put(new JSONObject().put("day", d.optString("day")).put("dayFuel", d.optDouble("dayFuel", 0))
					.put("dayMile", d.optDouble("dayMile", 0)).put("hKMFuel", round(
							d.optDouble("dayMile", 0) > 0 ? d.optDouble("dayFuel", 0) * 100 / d.optDouble("dayMile") : 0)));
		o.d("fuel", round(fuel)).d("mile", round(mile)).d("dayFuel", round(fuel / l.size())).d("dayMile", round(mile / l.size()))
				.d("hKMFuel", round(mile > 0 ? fuel * 100 / mile : 0)).d("fuelCost", round(fuel * fuelPrice()))
				.d("dayList", list);
		o.total = l.size();
	}

	double fuelPrice() {
		return obj(b.db, "config").optDouble("fuelPrice", 0);
	}

	void fuel(JSONObject p, Out o) throws Exception {
		JSONObject v = trackable(dec(p.optString("vehicleId")));
		List<JSONObject> l = days(v, p.optString("month"));
		if (l.isEmpty())
			throw new Fail(11, "该月暂无油耗数据");
		double fuel = sum(l, "dayFuel"), mile = sum(l, "dayMile"), hours = sum(l, "hours");
		List<JSONObject> life = days(v, null);
		double sameFuel = 0, sameMile = 0;
		String product = obj(v, "basicProperty").optString("productId");
		for (JSONObject x : vehicleList(x -> product.equals(obj(x, "basicProperty").optString("productId")))) {
			sameFuel += sum(days(x, null), "dayFuel");
			sameMile += sum(days(x, null), "dayMile");
		}
		o.d("monthFuel", fmt(fuel)).d("monthMile", fmt(mile)).d("monthDuration", fmt(hours))
				.d("monthFuelConsumption", fmt(mile > 0 ? fuel * 100 / mile : 0)).d("monthSpeed", fmt(hours > 0 ? mile / hours : 0))
				.d("fuelPrice", fmt(fuelPrice())).d("monthFuelCost", fmt(fuel * fuelPrice()))
				.d("comprehensiveFuelConsumption", fmt(100 * sum(life, "dayFuel") / Math.max(1, sum(life, "dayMile"))))
				.d("sameVehicleFuelConsumption", fmt(100 * sameFuel / Math.max(1, sameMile)));
	}

	// ---------------------------------------------------------------- points of interest

	JSONObject poi(String id) throws Exception {
		JSONObject x = find(b.db.optJSONArray("pois"), "poiId", id);
		if (x == null)
			throw new Fail(11, "该网点不存在");
		return x;
	}

	void poiSearch(JSONObject p, Out o) throws Exception {
		String cat = p.optString("category"), words = dec(p.optString("keywords"));
		double n = p.optDouble("topRightLat", 90), e = p.optDouble("topRightLng", 180);
		double s = p.optDouble("bottomLeftLat", -90), w = p.optDouble("bottomLeftLng", -180);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject x : all(b.db.optJSONArray("pois"))) {
			double lat = x.optDouble("latitude"), lng = x.optDouble("longitude");
			if ((cat.isEmpty() || cat.equals(x.optString("category"))) && lat <= n && lat >= s && lng <= e && lng >= w
					&& (words.isEmpty() || x.optString("name").contains(words) || x.optString("address").contains(words)))
				l.add(x);
		}
		page(o, "POIArray", l, p, 15, "该区域没有找到网点");
		o.d("searchId", p.optString("searchId", "s" + l.size()));
	}

	void keywordHint(JSONObject p, Out o) throws Exception {
		String k = p.optString("keyword");
		JSONArray l = new JSONArray();
		for (JSONObject x : all(b.db.optJSONArray("pois")))
			if (!k.isEmpty() && x.optString("name").contains(k) && !contains(l, x.optString("name")))
				l.put(x.optString("name"));
		o.d("keywordList", l);
		o.total = l.length();
	}

	JSONObject favorites() throws JSONException {
		return obj(me, "favorites");
	}

	void favoriteList(JSONObject p, Out o) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (String id : keys(favorites()))
			l.add(poi(id));
		page(o, "POIArray", l, p, 15, "您还没有收藏网点");
	}

	// ---------------------------------------------------------------- fences and areas

	JSONArray fences() throws JSONException {
		return arr(obj(b.db, "efences"), user);
	}

	JSONObject fence(String id) throws Exception {
		for (JSONObject f : all(fences()))
			if (f.getJSONObject("basic").optString("efenceId").equals(id))
				return f;
		throw new Fail(11, "电子围栏不存在");
	}

	void fenceList(JSONObject p, Out o) throws Exception {
		JSONArray l = new JSONArray();
		for (JSONObject f : all(fences())) {
			JSONObject bsc = f.getJSONObject("basic");
			l.put(new JSONObject().put("efenceId", bsc.optString("efenceId")).put("efenceName", bsc.optString("efenceName"))
					.put("is4Mobile", bsc.optInt("is4Mobile", 1)).put("active", bsc.optInt("active", 1)));
		}
		o.d("efenceList", list(l, "您还没有创建电子围栏", o));
	}

	JSONObject fenceView(JSONObject f) throws Exception {
		JSONObject r = copy(f);
		JSONArray areas = new JSONArray();
		for (String id : r.getJSONObject("area").optString("areas").split(";"))
			for (JSONObject a : all(arr(obj(b.db, "areas"), user)))
				if (a.optString("areaId").equals(id))
					areas.put(new JSONObject().put("areaId", id).put("areaName", a.optString("areaName")));
		r.getJSONObject("area").put("areas", areas);
		JSONArray target = new JSONArray();
		JSONArray t = r.getJSONObject("object").optJSONArray("target");
		for (int i = 0; t != null && i < t.length(); i++) {
			JSONObject v = vehicles().optJSONObject(t.getJSONObject(i).optString("objId"));
			if (v != null)
				target.put(new JSONObject().put("objId", v.optString("objId"))
						.put("idName", v.optString("idName").isEmpty() ? v.optString("lpno") : v.optString("idName")));
		}
		r.getJSONObject("object").put("target", target);
		return r;
	}

	void fenceSave(JSONObject p, JSONObject old, Out o) throws Exception {
		JSONObject f = copy(p);
		JSONObject bsc = f.getJSONObject("basic");
		if (bsc.optString("efenceName").trim().isEmpty())
			throw new Fail(1, "围栏名称不能为空");
		JSONArray t = f.getJSONObject("object").optJSONArray("target");
		for (int i = 0; t != null && i < t.length(); i++)
			mine(t.getJSONObject(i).optString("objId"));
		String id = old == null ? "F" + (fences().length() + 1) + Long.toString(System.nanoTime() % 1000) : old.getJSONObject("basic").optString("efenceId");
		bsc.put("efenceId", id).put("receiverMobile", bsc.optString("receiverMobNo")).put("active", 1);
		if (!bsc.has("efenceNote"))
			bsc.put("efenceNote", old == null ? "" : old.getJSONObject("basic").optString("efenceNote"));
		if (old != null)
			deleteFences(new JSONArray().put(id));
		fences().put(f);
		o.d("efenceId", id);
	}

	void deleteFences(JSONArray ids) throws Exception {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject f = fence(ids.optString(i).replace(";", ""));
			JSONArray l = fences();
			for (int j = 0; j < l.length(); j++)
				if (l.get(j) == f) {
					l.remove(j);
					break;
				}
		}
	}

	void createArea(JSONObject p, Out o) throws Exception {
		if (p.optString("areaName").trim().isEmpty())
			throw new Fail(1, "区域名称不能为空");
		JSONObject a = copy(p);
		a.remove("mapType");
		JSONArray l = arr(obj(b.db, "areas"), user);
		String id = "A" + user.hashCode() % 100 + (l.length() + 1) + Long.toString(System.nanoTime() % 100);
		a.put("areaId", id).put("areaType", p.optString("areaType")).put("radius", p.optString("radius"));
		l.put(a);
		o.d("areaId", id);
	}

	void deleteArea(String id) throws Exception {
		JSONArray l = arr(obj(b.db, "areas"), user);
		for (int i = 0; i < l.length(); i++)
			if (l.getJSONObject(i).optString("areaId").equals(id)) {
				l.remove(i);
				return;
			}
		throw new Fail(11, "监控区域不存在");
	}

	// ---------------------------------------------------------------- third parties

	void rentCorps(JSONObject p, Out o) throws Exception {
		String area = p.optString("area");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : all(b.db.optJSONArray("rentCorps")))
			if (area.isEmpty() || c.optString("area").startsWith(area.replace("市", "")))
				l.add(c);
		page(o, "rentCorpList", l, p, 10, "当地暂无租车公司");
	}

	void thirdParty(JSONObject p, Out o) throws Exception {
		String type = p.optString("appType");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : all(b.db.optJSONArray("thirdPartyApps")))
			if (type.isEmpty() || type.equals(a.optString("appType")))
				l.add(a);
		o.d("appList", list(new JSONArray(l), "暂无推荐应用", o));
	}

	void violations(JSONObject p, Out o) throws Exception {
		JSONObject car = obj(b.db, "violations").optJSONObject(p.optString("brandId").trim().toUpperCase(Locale.ROOT));
		String engine = p.optString("engineNo").trim();
		if (car == null)
			throw new Fail(11, "没有查询到该车辆的违章记录");
		if (engine.isEmpty() || !car.optString("engineNo").endsWith(engine))
			throw new Fail(23, "车牌号与发动机号不匹配");
		String from = p.optString("startDate"), to = p.optString("endDate");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : all(car.optJSONArray("records"))) {
			String t = r.optString("time");
			if ((from.isEmpty() || t.compareTo(from) >= 0) && (to.isEmpty() || t.substring(0, Math.min(10, t.length())).compareTo(to) <= 0))
				l.add(r);
		}
		l.sort((x, y) -> y.optString("time").compareTo(x.optString("time")));
		page(o, "peccList", l, p, 10, "该时段没有违章记录");
	}

	static final String[] ALARMS = { "parkAlarm", "voltageAlarm", "rolloverAlarm" };

	/** The alarm switches (1 on, 0 off) of each of the user's vehicles that has a device. */
	void alarmSettings(Out o) throws Exception {
		JSONArray l = new JSONArray();
		for (JSONObject v : vehicleList(v -> owner(v) && bound(v))) {
			JSONObject s = obj(obj(b.db, "alarmSettings"), v.optString("deviceId"));
			JSONObject r = new JSONObject().put("deviceId", v.optString("deviceId")).put("lpno", v.optString("lpno"));
			for (String k : ALARMS)
				r.put(k, s.optInt(k, 0));
			l.put(r);
		}
		o.d("vehicleList", list(l, "您还没有绑定设备的车辆", o));
	}

	/** alarmType 1 park, 2 voltage, 3 rollover; alarmValue 1 on, 0 off; the device must be the user's. */
	void setupAlarm(JSONObject p) throws Exception {
		String device = p.optString("deviceId");
		int type = p.optInt("alarmType"), value = p.optInt("alarmValue", -1);
		if (vehicleList(v -> owner(v) && device.equals(v.optString("deviceId"))).isEmpty())
			throw new Fail(4, "您无权设置该设备");
		if (type < 1 || type > ALARMS.length || (value != 0 && value != 1))
			throw new Fail(1, "报警设置参数错误");
		JSONObject s = obj(obj(b.db, "alarmSettings"), device);
		s.put(ALARMS[type - 1], value);
		JSONArray tel = p.optJSONArray("telephoneNo");
		if (tel != null && tel.length() > 0)
			s.put("telephoneNo", tel);
	}

	void vin(JSONObject p, Out o) throws Exception {
		String vin = p.optString("vin").trim().toUpperCase(Locale.ROOT);
		if (!vin.matches("[A-HJ-NPR-Z0-9]{17}"))
			throw new Fail(1, "VIN码应为17位字母或数字（不含I、O、Q）");
		JSONObject r = obj(b.db, "vin").optJSONObject(vin);
		if (r == null)
			throw new Fail(11, "无法识别该VIN码");
		o.detail = copy(r).put("vin", vin);
	}

	/** The user's pushed messages that the app has not yet confirmed with syncPushMsgStatus. */
	void pushMessages(JSONObject p, Out o) throws Exception {
		JSONArray l = new JSONArray();
		for (JSONObject m : all(arr(obj(b.db, "messages"), user)))
			if (!delivered.contains(m.optString("recUid")))
				l.put(m);
		if (l.length() == 0)
			throw new Fail(11, "没有新消息");
		o.d("msgList", l);
		o.total = l.length();
	}

	JSONObject geocoder(Map<String, String> q) throws Exception {
		String key = q.getOrDefault("key", "");
		if (!contains(b.db.optJSONArray("mapKeys"), key))
			return new JSONObject().put("status", "300").put("msg", "key无效，服务被拒绝");
		String[] ll = q.getOrDefault("location", "0,0").split(",");
		double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[ll.length - 1]);
		JSONObject best = null;
		for (String pid : keys(obj(b.db, "cities")))
			for (JSONObject c : all(obj(b.db, "cities").getJSONArray(pid)))
				if (c.has("lat") && (best == null || dist(c, lat, lng) < dist(best, lat, lng)))
					best = c;
		if (best == null)
			return new JSONObject().put("status", "OK").put("result", new JSONObject());
		return new JSONObject().put("status", "OK").put("result", new JSONObject().put("addressComponent",
				new JSONObject().put("city", best.optString("cityName")).put("province", city(best.optString("cityId")).optString("provinceName"))));
	}

	static double dist(JSONObject c, double lat, double lng) {
		return Math.hypot(c.optDouble("lat") - lat, c.optDouble("lng") - lng);
	}

	/** The web pages: driveBook.jsp?faqCat=N (questions and answers) and gidGuide.jsp (sales points). */
	String page(String path, Map<String, String> q) throws Exception {
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"/></head><body>");
		if (path.equals("/saasapi/driveBook.jsp")) {
			JSONObject cat = obj(b.db, "driveBook").optJSONObject(q.getOrDefault("faqCat", "1"));
			if (cat == null)
				return null;
			h.append("<h3>").append(esc(cat.optString("title"))).append("</h3>");
			for (JSONObject f : all(cat.optJSONArray("items")))
				h.append("<h4>").append(esc(f.optString("q"))).append("</h4><p>").append(esc(f.optString("a"))).append("</p>");
		} else if (path.equals("/wap/wap/gidGuide.jsp")) {
			double lat = num(q.get("lat")), lng = num(q.get("lng"));
			List<JSONObject> l = all(b.db.optJSONArray("pois"));
			l.sort((x, y) -> Double.compare(Math.hypot(x.optDouble("latitude") - lat, x.optDouble("longitude") - lng),
					Math.hypot(y.optDouble("latitude") - lat, y.optDouble("longitude") - lng)));
			h.append("<h3>购买指南：离您最近的销售点</h3><ul>");
			for (JSONObject x : l)
				h.append("<li>").append(esc(x.optString("name"))).append("，").append(esc(x.optString("address")))
						.append("，电话").append(esc(x.optString("telephone"))).append("</li>");
			h.append("</ul>");
		} else {
			return null;
		}
		return h.append("</body></html>").toString();
	}

	// ---------------------------------------------------------------- helpers

	JSONObject users() {
		return obj(b.db, "users");
	}

	/** All vehicles by objId; each also carries its own objId. */
	JSONObject vehicles() {
		JSONObject all = obj(b.db, "vehicles");
		for (String id : keys(all))
			try {
				all.getJSONObject(id).put("objId", id);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		return all;
	}

	List<JSONObject> vehicleList(Predicate<JSONObject> which) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONObject all = vehicles();
		for (String id : keys(all)) {
			JSONObject v = all.getJSONObject(id);
			if (which.test(v))
				l.add(v);
		}
		return l;
	}

	JSONObject vehicle(String id) throws Exception {
		JSONObject v = vehicles().optJSONObject(id);
		if (v == null)
			throw new Fail(11, "车辆不存在");
		return v;
	}

	boolean owner(JSONObject v) {
		return user != null && user.equals(v.optString("owner"));
	}

	JSONArray granted(JSONObject v) {
		return user == null || owner(v) ? null : obj(v, "grants").optJSONArray(user);
	}

	boolean isPublic(JSONObject v) {
		return v.optInt("ispublic") == 1 && v.optInt("invisibleStatus") == 0;
	}

	boolean canSee(JSONObject v) {
		return owner(v) || granted(v) != null || isPublic(v);
	}

	/** A vehicle the user owns; others get result 4. */
	JSONObject mine(String id) throws Exception {
		JSONObject v = vehicle(dec(id));
		if (!owner(v))
			throw new Fail(4, "您无权操作该车辆");
		return v;
	}

	/** A vehicle whose tracks and readings the user may see: own or granted. */
	JSONObject trackable(String id) throws Exception {
		JSONObject v = vehicle(dec(id));
		if (!owner(v) && granted(v) == null)
			throw new Fail(4, "您无权查看该车辆");
		return v;
	}

	JSONObject visible(String id) throws Exception {
		JSONObject v = vehicle(id);
		if (!canSee(v))
			throw new Fail(4, "您无权查看该车辆");
		return v;
	}

	boolean bound(JSONObject v) {
		return !v.optString("deviceId").isEmpty();
	}

	JSONObject data(JSONObject v) {
		JSONObject d = obj(b.db, "vehicleData").optJSONObject(v.optString("objId"));
		return d == null ? new JSONObject() : d;
	}

	JSONObject fromData(String id, String key, String none) throws Exception {
		JSONObject v = trackable(dec(id));
		JSONObject d = data(v).optJSONObject(key);
		if (!bound(v) || d == null)
			throw new Fail(11, none);
		return copy(d);
	}

	boolean hasExt(JSONObject v) {
		JSONArray r = data(v).optJSONArray("dynamic");
		return bound(v) && r != null && r.length() > 0;
	}

	/** 1 driving, 2 idling, 0 engine off (from the device), -1 unknown (no terminal or no report). */
	int status(JSONObject v) {
		if (!bound(v) || data(v).optJSONArray("segments") == null)
			return -1;
		return data(v).optInt("status", 0);
	}

	/** Where the vehicle is: [lng, lat, speed, dir, posMethod, mileage, state, time]; a driving one moves on when advance. */
	JSONArray position(JSONObject v, boolean advance) throws Exception {
		if (status(v) < 0)
			return null;
		List<JSONObject> segs = segmentList(v);
		JSONArray pts = segs.isEmpty() ? null : segs.get(segs.size() - 1).optJSONArray("points");
		if (pts == null || pts.length() == 0)
			return null;
		if (status(v) != 1)
			return pts.getJSONArray(pts.length() - 1);
		String id = v.optString("objId");
		int i = advance ? cursor.merge(id, 1, Integer::sum) : cursor.getOrDefault(id, 0);
		return pts.getJSONArray(i % pts.length());
	}

	String vehicleCity(JSONObject v) {
		String c = v.optString("cityId");
		return c.isEmpty() ? obj(users(), v.optString("owner")).optString("cityId") : c;
	}

	/** The city with its province's id and name, or null. */
	JSONObject city(String cityId) {
		JSONObject cities = obj(b.db, "cities");
		for (String pid : keys(cities))
			for (JSONObject c : all(cities.optJSONArray(pid)))
				if (c.optString("cityId").equals(cityId)) {
					JSONObject prov = find(b.db.optJSONArray("provinces"), "provinceId", pid);
					try {
						return copy(c).put("provinceId", pid).put("provinceName", prov == null ? "" : prov.optString("provinceName"));
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
		return null;
	}

	void page(Out o, String key, JSONArray all, JSONObject p, int size, String empty) throws Exception {
		page(o, key, all(all), p, size, empty);
	}

	/** Answers one page (pageNo from 0; size from onePageNum or pageSize); empty lists give result 11. */
	void page(Out o, String key, List<JSONObject> all, JSONObject p, int size, String empty) throws Exception {
		int n = p.optInt("onePageNum", p.optInt("pageSize", size));
		if (n <= 0)
			n = size;
		int no = p.optInt("pageNo", 0);
		if (all.isEmpty())
			throw new Fail(11, empty);
		int pages = (all.size() + n - 1) / n;
		if (no < 0 || no >= pages)
			throw new Fail(11, "没有更多数据了");
		JSONArray a = new JSONArray();
		for (int i = no * n; i < Math.min(all.size(), (no + 1) * n); i++)
			a.put(all.get(i));
		o.d(key, a);
		o.total = all.size();
		o.pageNo = no;
		o.pages = pages;
	}

	/** A whole list in one answer; empty lists give result 11. */
	static JSONArray list(JSONArray a, String empty, Out o) throws Fail {
		if (a == null || a.length() == 0)
			throw new Fail(11, empty);
		o.total = a.length();
		return a;
	}

	static List<JSONObject> all(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i) != null)
				l.add(a.optJSONObject(i));
		return l;
	}

	static List<String> keys(JSONObject o) {
		List<String> l = new ArrayList<String>();
		for (Iterator<String> it = o.keys(); it.hasNext();)
			l.add(it.next());
		return l;
	}

	/** The object under key k, created when missing. */
	static JSONObject obj(JSONObject o, String k) {
		JSONObject r = o.optJSONObject(k);
		if (r == null) {
			r = new JSONObject();
			try {
				o.put(k, r);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return r;
	}

	static JSONArray arr(JSONObject o, String k) throws JSONException {
		JSONArray r = o.optJSONArray(k);
		if (r == null)
			o.put(k, r = new JSONArray());
		return r;
	}

	static JSONObject find(JSONArray a, String k, String v) {
		for (JSONObject x : all(a))
			if (x.optString(k).equals(v))
				return x;
		return null;
	}

	static boolean contains(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optString(i).equals(v))
				return true;
		return false;
	}

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	String newId(String prefix, JSONObject taken) {
		int n = taken.length() + 1001;
		while (taken.has(prefix + n))
			n++;
		return prefix + n;
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static int num(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String fmt(double d) {
		return String.format(Locale.ROOT, "%.1f", d);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "3小时前" style age of a yyyy-MM-dd HH:mm:ss time. */
	static String since(String time) {
		try {
			long m = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()) / 60000;
			return m < 60 ? Math.max(m, 1) + "分钟前" : m < 1440 ? m / 60 + "小时前" : m / 1440 + "天前";
		} catch (Exception e) {
			return "";
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

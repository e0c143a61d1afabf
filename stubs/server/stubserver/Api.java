// Stands in for the app's backend "AppServer2": the actions (<module>/<verb>.action), computed from
// the in-memory data. Answers have the app's Json shape {success, message, obj}.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * db holds the seed's arrays users, userDetails, partTimes, secondHands, homePushes, versions,
 * partCollects/secondCollects ([{uId, id}], in order of collecting), areas, partClasses, secondClasses
 * and the object pages, plus secondImages, pushBindings ({userId: channelId}), auths ([{uId, type,
 * form}]) and files ({"second/x.png": bytes}: uploads, the generated seed images and package).
 * The seed writes items short: "area" (district id), "oubaMember" (user id), class ids and "images"
 * (file names) are expanded here into the entities' shape; collect counts are counted.
 */
class Api {
	/** Sort spinner entries (R.array.part_sort / second_sort) by position: field, d(escending) or a(scending). */
	private static final String[][] PART_SORTS = { { "publishTime", "d" }, { "pay", "d" }, { "partVisited", "d" } };
	private static final String[][] SECOND_SORTS = { { "publishTime", "d" }, { "secondHandPrice", "a" },
			{ "secondHandPrice", "d" } };
	private static final String[] DATE_FIELDS = { "publishTime", "endTime", "birthday" };

	final JSONObject db;

	Api(JSONObject seed) {
		db = seed;
		for (String k : new String[] { "partCollects", "secondCollects", "auths" })
			if (!db.containsKey(k)) db.put(k, new JSONArray());
		if (!db.containsKey("pushBindings")) db.put("pushBindings", new JSONObject());
		db.put("secondImages", new JSONArray());
		for (JSONObject o : list("partTimes")) {
			expand(o, "partCollects", "partTimeId", "partCollected");
			o.put("appPartClass", byId("partClasses", "classId", o.get("appPartClass")));
		}
		for (JSONObject o : list("secondHands")) {
			expand(o, "secondCollects", "secondHandId", "secondCollected");
			o.put("appSecondClassByFirstType", byId("secondClasses", "classId", o.get("appSecondClassByFirstType")));
			o.put("appSecondClassBySecondType", byId("secondClasses", "classId", o.get("appSecondClassBySecondType")));
			JSONArray images = (JSONArray) o.remove("images");
			for (int i = 0; images != null && i < images.size(); i++) {
				JSONObject img = new JSONObject(true);
				img.put("secondImageId", db.getJSONArray("secondImages").size() + 1);
				img.put("appSecondHand", new JSONObject().fluentPut("secondHandId", o.getInteger("secondHandId")));
				img.put("imagePath", images.getString(i));
				img.put("imageSort", i + 1);
				db.getJSONArray("secondImages").add(img);
				if (i == 0) o.put("imagePath", images.getString(i));
			}
		}
		JSONObject files = new JSONObject();
		db.put("files", files);
		for (JSONObject o : list("homePushes")) image("push/" + o.getString("pushImage"), 480, 200);
		for (JSONObject o : list("users")) image("user/avatar/" + o.getString("photoPath"), 96, 96);
		for (JSONObject o : list("secondImages")) image("second/" + o.getString("imagePath"), 240, 180);
		for (JSONObject o : list("versions"))
			files.put("apk/" + o.getString("apkName"), ("stand-in package " + o.getString("versionName") + "\n")
					.getBytes(StandardCharsets.UTF_8));
	}

	/** Seed item to entity shape: areas from the district, the user as {id}, enabled by default, collect count. */
	private void expand(JSONObject o, String collects, String idField, String counter) {
		JSONObject dis = byId("areas", "areaId", o.remove("area"));
		JSONObject city = byId("areas", "areaId", dis.get("parent"));
		o.put("oubaAreaByDisId", dis);
		o.put("oubaAreaByCityId", city);
		o.put("oubaAreaByProId", byId("areas", "areaId", city.get("parent")));
		o.put("oubaMember", new JSONObject().fluentPut("id", o.get("oubaMember")));
		if (!o.containsKey("isPrccessed")) o.put("isPrccessed", true);
		int n = 0;
		for (JSONObject c : list(collects)) if (c.getString("id").equals(o.getString(idField))) n++;
		o.put(counter, n);
	}

	/** A copy of the row of a seed table with that id (a copy, so no two items share an object). */
	private JSONObject byId(String table, String idField, Object id) {
		JSONObject o = find(table, idField, String.valueOf(id));
		return o == null ? null : (JSONObject) o.clone();
	}

	private void image(String name, int w, int h) {
		if (name.endsWith("/null")) return;
		db.getJSONObject("files").put(name, StubServer.png(w, h, 0x303030 | (name.hashCode() & 0xcfcfcf)));
	}

	byte[] file(String name) {
		return (byte[]) db.getJSONObject("files").get(name);
	}

	static JSONObject ok(Object obj) {
		JSONObject j = new JSONObject(true);
		j.put("success", true);
		j.put("message", "操作成功");
		j.put("obj", obj);
		return j;
	}

	static JSONObject fail(String message) {
		JSONObject j = new JSONObject(true);
		j.put("success", false);
		j.put("message", message);
		return j;
	}

	/** The answer to one action, or null when there is no such action. */
	JSONObject call(String route, Map<String, String> p, Map<String, byte[]> files) {
		switch (route) {
		case "User/verifyByEmail.action":
			return login("email", JSON.parseObject(p.get("jsonStr")));
		case "User/verifyByPhone.action":
			return login("phone", JSON.parseObject(p.get("jsonStr")));
		case "User/getUserData.action": {
			JSONObject u = find("users", "id", p.get("id"));
			return u != null && u.getString("password").equalsIgnoreCase(p.get("key")) ? ok(u) : fail("用户验证失败");
		}
		case "User/updatePart.action": {
			JSONObject u = find("users", "id", p.get("id"));
			if (u == null) return fail("用户不存在");
			JSONObject change = JSON.parseObject(p.get("jsonStr"));
			change.remove("id");
			u.putAll(change);
			return ok(u);
		}
		case "User/authenticate.action": {
			JSONObject u = find("users", "id", p.get("id"));
			String type = p.get("type");
			if (u == null || !("1".equals(type) || "2".equals(type))) return fail("认证信息有误");
			JSONObject a = new JSONObject(true);
			a.put("uId", u.getInteger("id"));
			a.put("type", Integer.valueOf(type));
			a.put("form", JSON.parseObject(p.get("jsonStr")));
			db.getJSONArray("auths").add(a);
			u.put("isVerify", 1);
			return ok(u);
		}
		case "UserDetail/getUserDetail.action": {
			JSONObject d = find("userDetails", "id", p.get("id"));
			return d == null ? fail("没有该用户的资料") : ok(d);
		}
		case "UserDetail/update.action": {
			if (find("users", "id", p.get("id")) == null) return fail("用户不存在");
			JSONObject d = find("userDetails", "id", p.get("id"));
			if (d == null) {
				d = new JSONObject(true);
				db.getJSONArray("userDetails").add(d);
			}
			d.putAll(dates(JSON.parseObject(p.get("jsonStr"))));
			d.put("id", Integer.valueOf(p.get("id")));
			return ok(d);
		}
		case "cloudPush/saveOrUpdate.action":
			if (find("users", "id", p.get("id")) == null || p.get("channelId") == null) return fail("绑定失败");
			db.getJSONObject("pushBindings").put(p.get("id"), p.get("channelId"));
			return ok(null);
		case "home/getHomePush.action": {
			List<JSONObject> r = new ArrayList<>();
			for (JSONObject o : list("homePushes")) if (o.getIntValue("pushIf") == 1) r.add(o);
			r.sort(Comparator.comparingInt(o -> o.getIntValue("pushuNumber")));
			return ok(r);
		}
		case "app/getLastVersion.action":
			return ok(lastVersion());
		case "view/part/getByPage.action":
			return ok(page(query("partTimes", "partTimeName", p), PART_SORTS, p));
		case "view/second/getByPage.action": {
			List<JSONObject> r = query("secondHands", "secondHandName", p);
			Double fp = TypeUtils.castToDouble(p.get("fp")), up = TypeUtils.castToDouble(p.get("up"));
			r.removeIf(o -> fp != null && o.getDoubleValue("secondHandPrice") < fp
					|| up != null && o.getDoubleValue("secondHandPrice") > up
					|| !match(p.get("fc"), o, "appSecondClassByFirstType", "classId")
					|| !match(p.get("sc"), o, "appSecondClassBySecondType", "classId"));
			return ok(page(r, SECOND_SORTS, p));
		}
		case "part/getPartTime.action":
			return get("partTimes", "partTimeId", p.get("id"));
		case "second/getSecondHand.action":
			return get("secondHands", "secondHandId", p.get("id"));
		case "part/save.action":
			return save("partTimes", "partTimeId", p.get("jsonStr"));
		case "second/save.action":
			return save("secondHands", "secondHandId", p.get("jsonStr"));
		case "part/update.action": {
			JSONObject o = dates(JSON.parseObject(p.get("jsonStr")));
			JSONObject old = find("partTimes", "partTimeId", o.getString("partTimeId"));
			if (old == null) return fail("该兼职不存在");
			o.remove("oubaMember");
			old.putAll(o);
			return ok(old.getInteger("partTimeId"));
		}
		case "part/delete.action":
			return delete("partTimes", "partTimeId", "partCollects", p);
		case "second/delete.action":
			return delete("secondHands", "secondHandId", "secondCollects", p);
		case "part/getPublishedCount.action":
			return ok(published("partTimes", p).size());
		case "second/getPublishedCount.action":
			return ok(published("secondHands", p).size());
		case "part/getPublishPart.action":
			return ok(publishedPage("partTimes", p));
		case "second/getPublishedSecond.action":
			return ok(publishedPage("secondHands", p));
		case "second/uploadPic.action":
			return upload(p, files);
		case "second/getImages.action": {
			List<JSONObject> r = new ArrayList<>();
			for (JSONObject o : list("secondImages"))
				if (o.getJSONObject("appSecondHand").getString("secondHandId").equals(p.get("id"))) r.add(o);
			r.sort(Comparator.comparingInt(o -> o.getIntValue("imageSort")));
			return ok(r);
		}
		case "collect/getPart.action":
			return collected("partCollects", "partTimes", "partTimeId", p);
		case "collect/getSecond.action":
			return collected("secondCollects", "secondHands", "secondHandId", p);
		case "collect/addPart.action":
			return collect(true, "partCollects", "partTimes", "partTimeId", "partCollected", p);
		case "collect/deletePart.action":
			return collect(false, "partCollects", "partTimes", "partTimeId", "partCollected", p);
		case "collect/addSecond.action":
			return collect(true, "secondCollects", "secondHands", "secondHandId", "secondCollected", p);
		case "collect/deleteSecond.action":
			return collect(false, "secondCollects", "secondHands", "secondHandId", "secondCollected", p);
		default:
			return null;
		}
	}

	JSONObject lastVersion() {
		JSONObject last = null;
		for (JSONObject v : list("versions"))
			if (last == null || v.getIntValue("versionCode") > last.getIntValue("versionCode")) last = v;
		return last;
	}

	private JSONObject login(String key, JSONObject form) {
		String account = form.getString(key), pwd = form.getString("password");
		for (JSONObject u : list("users")) {
			if (account != null && account.equalsIgnoreCase(u.getString(key))) {
				if (!u.getString("password").equalsIgnoreCase(pwd)) return fail("密码错误");
				if (!u.getBooleanValue("state")) return fail("该账号已被冻结");
				return ok(u);
			}
		}
		return fail("账号不存在");
	}

	/** Items of a list matching the common filters (key, ie, pt, tt, pw, cl, ct, dis); absent ones don't filter. */
	private List<JSONObject> query(String table, String nameField, Map<String, String> p) {
		String key = p.get("key");
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : list(table)) {
			if (key != null && !o.getString(nameField).toLowerCase().contains(key.toLowerCase())) continue;
			if (!match(p.get("ie"), o, "isPrccessed") || !match(p.get("pt"), o, "publisherType")
					|| !match(p.get("tt"), o, "timeType") || !match(p.get("pw"), o, "payWay")
					|| !match(p.get("cl"), o, "appPartClass", "classId")
					|| !match(p.get("ct"), o, "oubaAreaByCityId", "areaId")
					|| !match(p.get("dis"), o, "oubaAreaByDisId", "areaId")) continue;
			r.add(o);
		}
		return r;
	}

	/** True when the wanted value is absent or equals the (nested) field as text. */
	private static boolean match(String want, JSONObject o, String... path) {
		if (want == null) return true;
		Object v = o;
		for (String f : path) v = v instanceof JSONObject ? ((JSONObject) v).get(f) : null;
		return want.equalsIgnoreCase(String.valueOf(v));
	}

	/** Sorts by the sortT entry (newest first on ties) and cuts the page (page below 1 is page 1). */
	private static List<JSONObject> page(List<JSONObject> r, String[][] sorts, Map<String, String> p) {
		int t = TypeUtils.castToInt(p.getOrDefault("sortT", "0"));
		String[] s = sorts[t >= 0 && t < sorts.length ? t : 0];
		sort(r, s[0], "d".equals(s[1]));
		return cut(r, p);
	}

	private static void sort(List<JSONObject> r, String field, boolean desc) {
		Comparator<JSONObject> c = Comparator.comparingDouble(o -> o.getDoubleValue(field));
		if (desc) c = c.reversed();
		r.sort(c.thenComparing(Comparator.comparingLong((JSONObject o) -> o.getLongValue("publishTime")).reversed()));
	}

	private static List<JSONObject> cut(List<JSONObject> r, Map<String, String> p) {
		int page = Math.max(1, TypeUtils.castToInt(p.getOrDefault("page", "1")));
		int size = Math.max(1, TypeUtils.castToInt(p.getOrDefault("pageSize", "10")));
		int from = Math.min(r.size(), (page - 1) * size);
		return new ArrayList<>(r.subList(from, Math.min(r.size(), from + size)));
	}

	/** A user's published items (id = user id), isEnable filtering on isPrccessed. */
	private List<JSONObject> published(String table, Map<String, String> p) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : list(table))
			if (match(p.get("id"), o, "oubaMember", "id") && match(p.get("isEnable"), o, "isPrccessed")) r.add(o);
		return r;
	}

	private List<JSONObject> publishedPage(String table, Map<String, String> p) {
		List<JSONObject> r = published(table, p);
		sort(r, p.getOrDefault("sort", "publishTime"), !"ASC".equalsIgnoreCase(p.get("order")));
		return cut(r, p);
	}

	private JSONObject get(String table, String idField, String id) {
		JSONObject o = find(table, idField, id);
		return o == null ? fail("该信息不存在") : ok(o);
	}

	/** Stores a new item of the posting user; obj is its new id. */
	private JSONObject save(String table, String idField, String jsonStr) {
		JSONObject o = dates(JSON.parseObject(jsonStr));
		JSONObject member = o.getJSONObject("oubaMember");
		if (member == null || find("users", "id", member.getString("id")) == null) return fail("发布者不存在");
		int id = 1;
		for (JSONObject e : list(table)) id = Math.max(id, e.getIntValue(idField) + 1);
		o.put(idField, id);
		if (o.get("publishTime") == null) o.put("publishTime", System.currentTimeMillis());
		db.getJSONArray(table).add(o);
		return ok(id);
	}

	private JSONObject delete(String table, String idField, String collects, Map<String, String> p) {
		JSONObject o = find(table, idField, p.get("id"));
		if (o == null || !match(p.get("uId"), o, "oubaMember", "id") || p.get("uId") == null)
			return fail("只能删除自己发布的信息");
		db.getJSONArray(table).remove(o);
		list(collects).removeIf(c -> c.getString("id").equals(p.get("id")));
		return ok(null);
	}

	/** Keeps an uploaded picture of a second-hand item; obj is [FileInfo]. */
	private JSONObject upload(Map<String, String> p, Map<String, byte[]> files) {
		JSONObject item = find("secondHands", "secondHandId", p.get("id"));
		byte[] bytes = files.get("uploadFile");
		if (item == null || bytes == null) return fail("上传失败");
		String orig = p.getOrDefault("uploadFileFileName", "");
		int imageId = 1, sort = 1;
		for (JSONObject e : list("secondImages")) {
			imageId = Math.max(imageId, e.getIntValue("secondImageId") + 1);
			if (match(p.get("id"), e, "appSecondHand", "secondHandId")) sort++;
		}
		String name = "s" + item.getString("secondHandId") + "_" + imageId
				+ (orig.lastIndexOf('.') >= 0 ? orig.substring(orig.lastIndexOf('.')) : ".jpg");
		db.getJSONObject("files").put("second/" + name, bytes);
		JSONObject img = new JSONObject(true);
		img.put("secondImageId", imageId);
		img.put("appSecondHand", new JSONObject().fluentPut("secondHandId", item.getInteger("secondHandId")));
		img.put("imagePath", name);
		img.put("imageSort", sort);
		db.getJSONArray("secondImages").add(img);
		if (item.get("imagePath") == null) item.put("imagePath", name);
		JSONArray r = new JSONArray();
		r.add(new JSONObject().fluentPut("fileName", name));
		return ok(r);
	}

	private JSONObject collected(String collects, String table, String idField, Map<String, String> p) {
		List<JSONObject> r = new ArrayList<>();
		List<JSONObject> c = list(collects);
		for (int i = c.size() - 1; i >= 0; i--) {
			if (!c.get(i).getString("uId").equals(p.get("uId"))) continue;
			JSONObject o = find(table, idField, c.get(i).getString("id"));
			if (o != null) r.add(o);
		}
		return ok(r);
	}

	private JSONObject collect(boolean add, String collects, String table, String idField, String counter,
			Map<String, String> p) {
		JSONObject o = find(table, idField, p.get("id"));
		if (o == null || find("users", "id", p.get("uId")) == null) return fail("该信息不存在");
		JSONObject mine = null;
		for (JSONObject c : list(collects))
			if (c.getString("uId").equals(p.get("uId")) && c.getString("id").equals(p.get("id"))) mine = c;
		if (add && mine == null) {
			db.getJSONArray(collects).add(new JSONObject(true).fluentPut("uId", Integer.valueOf(p.get("uId")))
					.fluentPut("id", Integer.valueOf(p.get("id"))));
			o.put(counter, o.getIntValue(counter) + 1);
		} else if (!add) {
			if (mine == null) return fail("没有收藏该信息");
			db.getJSONArray(collects).remove(mine);
			o.put(counter, Math.max(0, o.getIntValue(counter) - 1));
		}
		return ok(null);
	}

	/** Date fields as millis, however the app wrote them. */
	private static JSONObject dates(JSONObject o) {
		for (String f : DATE_FIELDS)
			if (o.get(f) != null) o.put(f, TypeUtils.castToDate(o.get(f)).getTime());
		return o;
	}

	private JSONObject find(String table, String idField, String id) {
		for (JSONObject o : list(table)) if (String.valueOf(o.get(idField)).equals(id)) return o;
		return null;
	}

	@SuppressWarnings("unchecked")
	private List<JSONObject> list(String table) {
		JSONArray a = db.getJSONArray(table);
		return a == null ? new ArrayList<JSONObject>() : (List<JSONObject>) (List<?>) a;
	}
}

package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's server (the actions that network/HttpWork posts): every
 * answer is computed from the request, from data.json beside this file and from what the app has sent
 * before (verification codes, registrations, favourites, push bindings). Used by apistub.ApiStub.
 */
class ApiActions {

	/** The actions that the app calls; the request names one by the MD5 of its name. */
	static final String[] NAMES = { "get_city_list", "get_budget_percent", "verify_phone",
			"register_and_assign_budget", "favorite_cookie_shop_and_goods", "get_recommend_hotel_list",
			"get_recommend_photography_goods_list", "get_recommend_wed_plan_goods_list", "get_recommend_item",
			"favorite_shop_and_goods", "get_favorite_shop_list", "get_hotel_list", "get_wedding_photo_list",
			"get_wedding_celebration_list", "search_business_list", "get_biz_search_result", "get_hotel_detail",
			"get_promotion_1", "get_biz_promo_list", "get_goods_activity_list", "get_latest_promo_detail",
			"get_latest_promo_detail_photos", "start_app", "get_recommend_app_list", "get_cloud_message",
			"bind_push_id", "get_update_content", "check_update" };

	private static final String[] KINDS = { "hotel", "photo", "planner" };

	private final String base;
	private final JsonObject data;
	/** The stand-in's start, in epoch seconds: the data's hours count from it. */
	private final long startedAt;
	private final Map<String, String> namesByMd5 = new HashMap<String, String>();

	private final Map<String, JsonObject> cities = new LinkedHashMap<String, JsonObject>();
	private final List<JsonObject> shops = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> shopsBySid = new HashMap<String, JsonObject>();
	private final Map<String, JsonObject> goodsByGid = new LinkedHashMap<String, JsonObject>();

	// What the app has sent
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, JsonObject> registrations = new HashMap<String, JsonObject>();
	private final Map<String, LinkedHashSet<String>> favorites = new HashMap<String, LinkedHashSet<String>>();
	private final Map<String, JsonObject> pushBindings = new HashMap<String, JsonObject>();
	private final Map<String, Integer> starts = new HashMap<String, Integer>();
	private int nextUid;
	private final Random random = new Random();

	ApiActions(String base, String dataJson) {
		this.base = base;
		this.data = JsonParser.parseString(dataJson).getAsJsonObject();
		this.startedAt = System.currentTimeMillis() / 1000;
		for (String name : NAMES) {
			namesByMd5.put(md5(name), name);
		}
		for (JsonElement e : data.getAsJsonArray("cities")) {
			cities.put(s(e.getAsJsonObject(), "code"), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("shops")) {
			shops.add(e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("shop_series")) {
			JsonObject series = e.getAsJsonObject();
			for (int i = 0; i < series.get("count").getAsInt(); i++) {
				shops.add(seriesShop(series, i));
			}
		}
		for (JsonObject shop : shops) {
			shopsBySid.put(s(shop, "sid"), shop);
		}
		for (JsonElement e : data.getAsJsonArray("goods")) {
			goodsByGid.put(s(e.getAsJsonObject(), "gid"), e.getAsJsonObject());
		}
		reset();
	}

	private JsonObject seriesShop(JsonObject series, int i) {
		JsonObject shop = series.deepCopy();
		shop.remove("count");
		shop.remove("first_sid");
		shop.addProperty("sid", String.valueOf(series.get("first_sid").getAsInt() + i));
		shop.addProperty("name", s(series, "name").replace("%d", String.valueOf(i + 1)));
		shop.addProperty("address", s(series, "address").replace("%d", String.valueOf(i + 1)));
		shop.addProperty("lat", series.get("lat").getAsDouble() + (i % 10) * 0.002);
		shop.addProperty("lng", series.get("lng").getAsDouble() + (i / 10) * 0.002);
		shop.addProperty("grade", 30 + (i * 7) % 21);
		shop.addProperty("hit", (i * 37) % 500);
		shop.addProperty("reservations", (i * 13) % 90);
		shop.addProperty("recommend", 60 + (i * 11) % 31);
		shop.addProperty("cases", String.valueOf(20 + (i * 17) % 300));
		shop.addProperty("badges", "");
		return shop;
	}

	/** Forgets what the app has sent: codes, registrations, favourites, push bindings, starts. */
	synchronized void reset() {
		codes.clear();
		registrations.clear();
		favorites.clear();
		pushBindings.clear();
		starts.clear();
		nextUid = 10001;
	}

	/**
	 * The answer to one request: actionType = MD5 of the action's name, jsonString its request, imei
	 * the common field IMEI. "type": "2" success, "1" nothing found or refused, "0" a bad request.
	 */
	synchronized JsonObject answer(String actionType, String jsonString, String imei) {
		String name = actionType == null ? null : namesByMd5.get(actionType.toLowerCase());
		if (name == null) {
			return type("0");
		}
		if (name.equals("get_city_list")) {
			return cityList();
		}
		if (name.equals("start_app")) {
			Integer count = starts.get(imei);
			starts.put(imei, count == null ? 1 : count + 1);
			return type("2");
		}
		JsonElement request;
		try {
			request = JsonParser.parseString(jsonString == null ? "" : jsonString);
		} catch (RuntimeException e) {
			return type("0");
		}
		if (name.equals("favorite_cookie_shop_and_goods")) {
			return request.isJsonArray() ? favoriteCookie(request.getAsJsonArray()) : type("0");
		}
		if (!request.isJsonObject()) {
			return type("0");
		}
		JsonObject req = request.getAsJsonObject();
		if (name.equals("get_budget_percent")) {
			return budgetPercent(req);
		} else if (name.equals("verify_phone")) {
			return verifyPhone(req);
		} else if (name.equals("register_and_assign_budget")) {
			return register(req);
		} else if (name.equals("get_recommend_hotel_list")) {
			return recommendHotels(req);
		} else if (name.equals("get_recommend_photography_goods_list")) {
			return recommendGoods(req, "photo");
		} else if (name.equals("get_recommend_wed_plan_goods_list")) {
			return recommendGoods(req, "planner");
		} else if (name.equals("get_recommend_item")) {
			return recommendItem(req);
		} else if (name.equals("favorite_shop_and_goods")) {
			return favorite(req);
		} else if (name.equals("get_favorite_shop_list")) {
			return favoriteList(req);
		} else if (name.equals("get_hotel_list")) {
			return mallList(req, "hotel");
		} else if (name.equals("get_wedding_photo_list")) {
			return mallList(req, "photo");
		} else if (name.equals("get_wedding_celebration_list")) {
			return mallList(req, "planner");
		} else if (name.equals("search_business_list")) {
			return mallList(req, null);
		} else if (name.equals("get_biz_search_result")) {
			return bizSearchResult(req);
		} else if (name.equals("get_hotel_detail")) {
			return hotelDetail(req);
		} else if (name.equals("get_promotion_1")) {
			return brandPromotion(req);
		} else if (name.equals("get_biz_promo_list")) {
			return bizPromoList(req);
		} else if (name.equals("get_goods_activity_list")) {
			return goodsActivityList(req);
		} else if (name.equals("get_latest_promo_detail")) {
			return latestPromoDetail(req);
		} else if (name.equals("get_latest_promo_detail_photos")) {
			return latestPromoPhotos(req);
		} else if (name.equals("get_recommend_app_list")) {
			return recommendApps(req);
		} else if (name.equals("get_cloud_message")) {
			return cloudMessage(req);
		} else if (name.equals("bind_push_id")) {
			return bindPushId(req, imei);
		} else if (name.equals("get_update_content")) {
			return updateContent(req);
		} else {
			return checkUpdate(req);
		}
	}

	// ---- Cities and budget ----

	private JsonObject cityList() {
		JsonArray list = new JsonArray();
		for (JsonObject city : cities.values()) {
			JsonObject item = new JsonObject();
			item.addProperty("city_name", s(city, "name"));
			item.addProperty("city_code", s(city, "code"));
			item.addProperty("first_letter", s(city, "letter"));
			item.addProperty("is_hot", city.has("hot") && city.get("hot").getAsBoolean() ? "1" : "0");
			JsonArray details = new JsonArray();
			for (JsonElement d : city.getAsJsonArray("districts")) {
				JsonObject district = d.getAsJsonObject();
				JsonObject detail = new JsonObject();
				detail.addProperty("city_detail_name", s(district, "name"));
				detail.addProperty("city_detail_code", s(district, "code"));
				JsonArray circles = new JsonArray();
				if (district.has("circles")) {
					for (JsonElement c : district.getAsJsonArray("circles")) {
						JsonObject circle = new JsonObject();
						circle.addProperty("circle_code", c.getAsJsonArray().get(0).getAsString());
						circle.addProperty("circle_name", c.getAsJsonArray().get(1).getAsString());
						circles.add(circle);
					}
				}
				detail.add("circle_list", circles);
				details.add(detail);
			}
			item.add("detail_list", details);
			list.add(item);
		}
		JsonObject answer = type("2");
		answer.add("city_list", list);
		return answer;
	}

	private JsonObject budgetPercent(JsonObject req) {
		String code = s(req, "city_code");
		if (code.length() == 0) {
			return type("0");
		}
		JsonObject city = cities.get(code);
		if (city == null || !city.has("budget")) {
			return type("1");
		}
		JsonObject budget = city.getAsJsonObject("budget");
		JsonObject answer = type("2");
		answer.add("luxury_budget", budget.get("luxury"));
		answer.add("common_budget", budget.get("common"));
		answer.add("economical_budget", budget.get("economical"));
		answer.add("hotel_percent", budget.get("hotel"));
		answer.add("photo_percent", budget.get("photo"));
		answer.add("service_percent", budget.get("service"));
		return answer;
	}

	// ---- Registration ----

	private static boolean isMobile(String phone) {
		return phone.matches("1\\d{10}");
	}

	private JsonObject verifyPhone(JsonObject req) {
		String phone = s(req, "phone_number");
		if (!isMobile(phone)) {
			return type("0");
		}
		// The code goes to the phone by SMS (sentCode stands in for reading it); the answer only says it went.
		codes.put(phone, String.format("%04d", random.nextInt(10000)));
		return type("2");
	}

	/** The last code sent to that phone, as its owner reads it in the SMS; null when none was sent. */
	synchronized String sentCode(String phone) {
		return codes.get(phone);
	}

	/**
	 * One account per phone, proven by check_code, the code last sent to it ("1" when it is not). A second
	 * registration of that phone by the other gender is the partner: while the account holds a budget that
	 * the first one set, it answers "3" unless is_commit is "1".
	 */
	private JsonObject register(JsonObject req) {
		String phone = s(req, "register_phone");
		String gender = s(req, "gender");
		String commit = s(req, "is_commit");
		if (!isMobile(phone) || !(gender.equals("F") || gender.equals("M"))
				|| !(commit.length() == 0 || commit.equals("0") || commit.equals("1"))) {
			return type("0");
		}
		if (!s(req, "check_code").equals(codes.get(phone))) {
			return type("1");
		}
		boolean hasBudget = false;
		for (String key : new String[] { "wed_feast", "wed_dress", "wed_celebration" }) {
			if (s(req, key).length() > 0) {
				if (whole(s(req, key)) == null) {
					return type("0");
				}
				hasBudget = true;
			}
		}
		JsonObject account = registrations.get(phone);
		if (account == null) {
			account = new JsonObject();
			account.addProperty("uid", String.valueOf(nextUid++));
			registrations.put(phone, account);
		} else if (account.has("budget_by") && !s(account, "budget_by").equals(gender) && !commit.equals("1")) {
			JsonObject answer = type("3");
			answer.addProperty("uid", s(account, "uid"));
			return answer;
		}
		account.add("record", req);
		if (hasBudget) {
			account.addProperty("budget_by", gender);
		}
		JsonObject answer = type("2");
		answer.addProperty("uid", s(account, "uid"));
		return answer;
	}

	private boolean isUser(String uid) {
		for (JsonObject account : registrations.values()) {
			if (s(account, "uid").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	// ---- Favourites ----

	/** "g:gid" for goods, "s:sid" for a shop; null when the item names none that the data has. */
	private String favoriteKey(JsonObject item) {
		String gid = s(item, "gid");
		if (gid.length() > 0) {
			return goodsByGid.containsKey(gid) ? "g:" + gid : null;
		}
		String sid = s(item, "sid");
		return shopsBySid.containsKey(sid) ? "s:" + sid : null;
	}

	private boolean isFavorite(String uid, String key) {
		LinkedHashSet<String> keys = uid.length() == 0 ? null : favorites.get(uid);
		return keys != null && keys.contains(key);
	}

	private void setFavorite(String uid, String key, boolean on) {
		LinkedHashSet<String> keys = favorites.get(uid);
		if (keys == null) {
			keys = new LinkedHashSet<String>();
			favorites.put(uid, keys);
		}
		keys.remove(key);
		if (on) {
			keys.add(key);
		}
	}

	private JsonObject favorite(JsonObject req) {
		String uid = s(req, "uid");
		String to = s(req, "to_favorite");
		if (uid.length() == 0 || !(to.equals("0") || to.equals("1"))
				|| (s(req, "sid").length() == 0 && s(req, "gid").length() == 0)) {
			return type("0");
		}
		String key = favoriteKey(req);
		if (!isUser(uid) || key == null) {
			return type("1");
		}
		setFavorite(uid, key, to.equals("1"));
		return type("2");
	}

	private JsonObject favoriteCookie(JsonArray items) {
		for (JsonElement e : items) {
			if (!e.isJsonObject() || s(e.getAsJsonObject(), "uid").length() == 0) {
				return type("0");
			}
		}
		for (JsonElement e : items) {
			if (!isUser(s(e.getAsJsonObject(), "uid"))) {
				return type("1");
			}
		}
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			String key = favoriteKey(item);
			if (key != null && !s(item, "to_favorite").equals("0")) {
				setFavorite(s(item, "uid"), key, true);
			}
		}
		return type("2");
	}

	private JsonObject favoriteList(JsonObject req) {
		String uid = s(req, "uid");
		if (uid.length() == 0) {
			return type("0");
		}
		if (!isUser(uid)) {
			return type("1");
		}
		List<String> keys = new ArrayList<String>();
		if (favorites.containsKey(uid)) {
			keys.addAll(favorites.get(uid));
		}
		Collections.reverse(keys);
		JsonArray list = new JsonArray();
		for (String key : keys) {
			if (key.startsWith("g:")) {
				list.add(goodsItem(goodsByGid.get(key.substring(2)), uid));
			} else {
				list.add(shopItem(shopsBySid.get(key.substring(2)), uid));
			}
		}
		return list(list);
	}

	// ---- Recommendations ----

	private JsonObject recommendHotels(JsonObject req) {
		String cityCode = s(req, "city_code");
		Long budget = whole(s(req, "budget"));
		Long tables = s(req, "table_num").length() == 0 ? Long.valueOf(0) : whole(s(req, "table_num"));
		if (cityCode.length() == 0 || budget == null || tables == null) {
			return type("0");
		}
		Long level = whole(s(req, "hotel_type"));
		String uid = s(req, "uid");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject shop : shops) {
			if (s(shop, "kind").equals("hotel") && s(shop, "city").equals(cityCode)
					&& inDistrict(shop, s(req, "city_detail_code"))
					&& (level == null || level == 0 || level == i(shop, "hotel_type"))
					&& tablesOf(shop) >= tables
					&& priceFrom(shop) * 100L * Math.max(tables, 1) <= budget) {
				found.add(shop);
			}
		}
		sortByRecommendation(found);
		JsonArray list = new JsonArray();
		for (JsonObject shop : found) {
			list.add(shopItem(shop, uid));
		}
		return list(list);
	}

	private JsonObject recommendGoods(JsonObject req, String kind) {
		String cityCode = s(req, "city_code");
		Long budget = whole(s(req, "budget"));
		if (cityCode.length() == 0 || budget == null) {
			return type("0");
		}
		final List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject goods : goodsByGid.values()) {
			JsonObject shop = shopsBySid.get(s(goods, "sid"));
			if (s(shop, "kind").equals(kind) && s(shop, "city").equals(cityCode)
					&& inDistrict(shop, s(req, "city_detail_code")) && i(goods, "price") <= budget) {
				found.add(goods);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int byShop = i(shopsBySid.get(s(b, "sid")), "recommend") - i(shopsBySid.get(s(a, "sid")), "recommend");
				return byShop != 0 ? byShop : i(b, "grade") - i(a, "grade");
			}
		});
		JsonArray list = new JsonArray();
		for (JsonObject goods : found) {
			list.add(goodsItem(goods, s(req, "uid")));
		}
		return list(list);
	}

	private JsonObject recommendItem(JsonObject req) {
		String sid = s(req, "sid");
		if (sid.length() == 0) {
			return type("0");
		}
		JsonObject shop = shopsBySid.get(sid);
		if (shop == null) {
			return type("1");
		}
		JsonArray list = new JsonArray();
		list.add(shopItem(shop, s(req, "uid")));
		return list(list);
	}

	private void sortByRecommendation(List<JsonObject> found) {
		Collections.sort(found, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int byPercent = i(b, "recommend") - i(a, "recommend");
				return byPercent != 0 ? byPercent : i(b, "grade") - i(a, "grade");
			}
		});
	}

	/** A shop as the recommendation rows and favourites read it (bean.HotelItem, sType 1). */
	private JsonObject shopItem(JsonObject shop, String uid) {
		String sid = s(shop, "sid");
		JsonObject item = new JsonObject();
		item.addProperty("sType", 1);
		item.addProperty("hotel_type", i(shop, "hotel_type"));
		item.addProperty("sid", sid);
		item.addProperty("sname", s(shop, "name"));
		item.addProperty("cid", s(shop, "city"));
		item.addProperty("address", s(shop, "address"));
		item.addProperty("pic_url", base + "/img/shop-" + sid + ".png");
		item.addProperty("page_url", base + "/page/shop/" + sid);
		item.addProperty("shop_url", base + "/page/shop/" + sid);
		item.addProperty("recommend_percent", i(shop, "recommend"));
		item.addProperty("recommend_desc", s(shop, "desc"));
		item.addProperty("case_num", s(shop, "cases"));
		item.addProperty("level", i(shop, "grade"));
		// business/RecommendAdapter shows the VIP badge where is_vip is 0
		item.addProperty("is_vip", i(shop, "vip") == 1 ? 0 : 1);
		item.addProperty("table_num", s(shop, "kind").equals("hotel") ? tablesOf(shop) : 0);
		item.addProperty("table_num_money", s(shop, "kind").equals("hotel") ? s(shop, "price") : "0");
		item.addProperty("phoneNumber", s(shop, "phone").split(",")[0]);
		item.addProperty("isFavorite", isFavorite(uid, "s:" + sid) ? 1 : 0);
		return item;
	}

	/** Goods as the recommendation rows and favourites read them (bean.HotelItem, sType 2). */
	private JsonObject goodsItem(JsonObject goods, String uid) {
		JsonObject shop = shopsBySid.get(s(goods, "sid"));
		String gid = s(goods, "gid");
		JsonObject item = new JsonObject();
		item.addProperty("sType", 2);
		item.addProperty("hotel_type", 0);
		item.addProperty("gid", gid);
		item.addProperty("gname", s(goods, "name"));
		item.addProperty("sid", s(shop, "sid"));
		item.addProperty("sname", s(shop, "name"));
		item.addProperty("cid", s(shop, "city"));
		item.addProperty("address", s(shop, "address"));
		item.addProperty("price", i(goods, "price"));
		item.addProperty("market_price", i(goods, "market_price"));
		item.addProperty("pic_url", base + "/img/goods-" + gid + ".png");
		item.addProperty("page_url", base + "/page/goods/" + gid);
		item.addProperty("shop_url", base + "/page/shop/" + s(shop, "sid"));
		item.addProperty("recommend_percent", i(shop, "recommend"));
		item.addProperty("recommend_desc", s(goods, "selling_point"));
		item.addProperty("case_num", s(shop, "cases"));
		item.addProperty("level", i(goods, "grade"));
		item.addProperty("is_vip", i(shop, "vip") == 1 ? 0 : 1);
		item.addProperty("phoneNumber", s(shop, "phone").split(",")[0]);
		item.addProperty("isFavorite", isFavorite(uid, "g:" + gid) ? 1 : 0);
		return item;
	}

	// ---- Shop lists and search ----

	/**
	 * One page of a kind's shops (kind null: the keyword search over all kinds), filtered by what
	 * the request carries, in the server's order (VIP first, then grade).
	 */
	private JsonObject mallList(JsonObject req, String kind) {
		String cityCode = s(req, "city_code");
		Long page = s(req, "last_page").length() == 0 ? Long.valueOf(1) : whole(s(req, "last_page"));
		Long count = s(req, "count").length() == 0 ? Long.valueOf(100) : whole(s(req, "count"));
		if (cityCode.length() == 0 || page == null || page < 1 || count == null || count < 1) {
			return type("0");
		}
		if (kind == null) {
			Long storeType = s(req, "store_type").length() == 0 ? Long.valueOf(-1) : whole(s(req, "store_type"));
			if (storeType == null || storeType < -1 || storeType > 2) {
				return type("0");
			}
			kind = storeType == -1 ? null : KINDS[storeType.intValue()];
		}
		double[] here = location(req);
		Long miles = whole(s(req, "miles"));
		Long level = whole(s(req, "hotel_level"));
		Long shopType = whole(s(req, "shop_type"));
		Long feature = whole(s(req, "characteristic"));
		String circle = s(req, "circle_code");
		String keyword = s(req, "keyword").trim().toLowerCase();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject shop : shops) {
			if ((kind == null || s(shop, "kind").equals(kind)) && s(shop, "city").equals(cityCode)
					&& inDistrict(shop, s(req, "city_detail_code"))
					&& (circle.length() == 0 || circle.equals(s(shop, "circle")))
					&& (level == null || level == 0 || level == i(shop, "hotel_type"))
					&& (shopType == null || shopType == 0 || shopType == i(shop, "shop_type"))
					&& (feature == null || feature == 0 || hasFeature(shop, feature))
					&& (miles == null || miles <= 0 || here == null || distance(shop, here) <= miles)
					&& (keyword.length() == 0 || searchText(shop).contains(keyword))) {
				found.add(shop);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int byVip = i(b, "vip") - i(a, "vip");
				return byVip != 0 ? byVip : i(b, "grade") - i(a, "grade");
			}
		});
		JsonArray list = new JsonArray();
		long from = (page - 1) * count;
		for (long n = from; n < found.size() && n < from + count; n++) {
			list.add(mallItem(found.get((int) n), here));
		}
		return list(list);
	}

	/** A shop as the shop list rows read it (bean.MallItem). */
	private JsonObject mallItem(JsonObject shop, double[] here) {
		String sid = s(shop, "sid");
		String kind = s(shop, "kind");
		boolean hotel = kind.equals("hotel");
		String badges = "," + s(shop, "badges") + ",";
		JsonObject item = new JsonObject();
		item.addProperty("sid", sid);
		item.addProperty("sname", s(shop, "name"));
		item.addProperty("shop_url", base + "/page/shop/" + sid);
		item.addProperty("coupon", firstCoupon(sid));
		item.addProperty("phone_num", s(shop, "phone"));
		item.addProperty("grade", i(shop, "grade"));
		item.addProperty("distance", here == null ? 0 : distance(shop, here));
		item.addProperty("zheng", badges.contains(",zheng,") ? 1 : 0);
		item.addProperty("xian", badges.contains(",xian,") ? 1 : 0);
		item.addProperty("di", badges.contains(",di,") ? 1 : 0);
		item.addProperty("te", badges.contains(",te,") ? 1 : 0);
		item.addProperty("price_range", s(shop, "price"));
		item.addProperty("column_1", typeNames(shop));
		item.addProperty("column_2", s(shop, "tags"));
		item.addProperty("reservation_num", i(shop, "reservations"));
		item.addProperty("hit", i(shop, "hit"));
		item.addProperty("item_type", hotel ? 0 : kind.equals("photo") ? 1 : 2);
		item.addProperty("max_capacity", hotel ? (s(shop, "capacity").equals("people") ? 2 : 1) : 0);
		item.addProperty("max_number", hotel ? i(shop, "tables") : 0);
		return item;
	}

	/** The names of the shop's class, type and features, comma separated, for its tag row. */
	private String typeNames(JsonObject shop) {
		StringBuilder names = new StringBuilder();
		if (s(shop, "kind").equals("hotel")) {
			names.append(s(data.getAsJsonObject("hotel_levels"), s(shop, "hotel_type")));
			if (shop.has("features")) {
				for (JsonElement f : shop.getAsJsonArray("features")) {
					names.append(',').append(s(data.getAsJsonObject("characteristics"), f.getAsString()));
				}
			}
		} else {
			names.append(s(data.getAsJsonObject("shop_types").getAsJsonObject(s(shop, "kind")), s(shop, "shop_type")));
		}
		return names.toString();
	}

	private String searchText(JsonObject shop) {
		return (s(shop, "name") + " " + s(shop, "address") + " " + s(shop, "tags") + " " + typeNames(shop) + " "
				+ s(shop, "desc")).toLowerCase();
	}

	private static boolean hasFeature(JsonObject shop, long feature) {
		if (shop.has("features")) {
			for (JsonElement f : shop.getAsJsonArray("features")) {
				if (f.getAsLong() == feature) {
					return true;
				}
			}
		}
		return false;
	}

	private String firstCoupon(String sid) {
		for (JsonElement e : data.getAsJsonArray("coupons")) {
			if (s(e.getAsJsonObject(), "sid").equals(sid)) {
				return s(e.getAsJsonObject(), "name");
			}
		}
		return "";
	}

	/** The caller's position {latitude, longitude} from the request, or null when it sent none. */
	private static double[] location(JsonObject req) {
		try {
			double lat = Double.parseDouble(s(req, "latitude"));
			double lng = Double.parseDouble(s(req, "longitude"));
			if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && (Math.abs(lat) > 0.001 || Math.abs(lng) > 0.001)) {
				return new double[] { lat, lng };
			}
		} catch (NumberFormatException e) {
			// no position sent
		}
		return null;
	}

	/** Metres from the position to the shop, along the earth's surface. */
	private static int distance(JsonObject shop, double[] here) {
		double lat1 = Math.toRadians(here[0]);
		double lat2 = Math.toRadians(shop.get("lat").getAsDouble());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(shop.get("lng").getAsDouble() - here[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	private JsonObject bizSearchResult(JsonObject req) {
		String keyword = s(req, "keyword").trim();
		if (keyword.length() == 0) {
			return type("0");
		}
		String cityCode = s(req, "city_code");
		if (!cities.containsKey(cityCode)) {
			cityCode = "";
			for (JsonObject city : cities.values()) {
				if (s(city, "abbr").equals(s(req, "city_abbr"))) {
					cityCode = s(city, "code");
				}
			}
		}
		JsonObject answer = type("2");
		answer.addProperty("result_url", encode(base + "/page/search?city_code=" + encode(cityCode) + "&keyword="
				+ encode(keyword)));
		return answer;
	}

	private JsonObject hotelDetail(JsonObject req) {
		String sid = s(req, "sid");
		if (sid.length() == 0) {
			return type("0");
		}
		JsonObject shop = shopsBySid.get(sid);
		if (shop == null) {
			return type("1");
		}
		JsonObject answer = type("2");
		answer.addProperty("sname", s(shop, "name"));
		answer.addProperty("grade", s(shop, "grade"));
		answer.addProperty("coupon", firstCoupon(sid));
		answer.addProperty("price_range", s(shop, "price"));
		answer.addProperty("address", s(shop, "address"));
		answer.addProperty("latitude", s(shop, "lat"));
		answer.addProperty("longitude", s(shop, "lng"));
		answer.addProperty("intro", s(shop, "desc"));
		JsonArray pics = new JsonArray();
		for (int n = 1; n <= 3; n++) {
			pics.add(base + "/img/shop-" + sid + "-" + n + ".png");
		}
		answer.add("pics", pics);
		answer.addProperty("is_favorite", isFavorite(s(req, "uid"), "s:" + sid) ? "1" : "0");
		answer.addProperty("max_number", s(shop, "tables"));
		answer.addProperty("reservation_num", s(shop, "reservations"));
		answer.addProperty("consult_number", s(shop, "phone"));
		return answer;
	}

	// ---- Offers ----

	private JsonObject brandPromotion(JsonObject req) {
		String cityCode = s(req, "city_code");
		if (cityCode.length() == 0) {
			return type("0");
		}
		JsonObject stores = new JsonObject();
		stores.add("service", new JsonArray());
		stores.add("dress", new JsonArray());
		int found = 0;
		for (JsonElement e : data.getAsJsonArray("brand_promotions")) {
			JsonObject promo = e.getAsJsonObject();
			JsonObject shop = shopsBySid.get(s(promo, "sid"));
			if (s(shop, "city").equals(cityCode)) {
				JsonObject store = new JsonObject();
				store.addProperty("store_id", s(shop, "sid"));
				store.addProperty("store_name", s(shop, "name"));
				store.addProperty("store_price", s(promo, "from"));
				store.addProperty("store_url", base + "/page/shop/" + s(shop, "sid"));
				store.add("cp_set", promo.get("coupons"));
				stores.getAsJsonArray(s(promo, "group")).add(store);
				found++;
			}
		}
		if (found == 0) {
			return type("1");
		}
		JsonObject answer = type("2");
		answer.add("store_list", stores);
		return answer;
	}

	/** The city's coupons after last_coupon_id ("" = from the first), limit a page; "1" when none is left. */
	private JsonObject bizPromoList(JsonObject req) {
		String cityCode = s(req, "city_code");
		String last = s(req, "last_coupon_id");
		Long limit = s(req, "limit").length() == 0 ? Long.valueOf(20) : whole(s(req, "limit"));
		if (cityCode.length() == 0 || limit == null || limit < 1) {
			return type("0");
		}
		List<JsonObject> coupons = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("coupons")) {
			if (s(shopsBySid.get(s(e.getAsJsonObject(), "sid")), "city").equals(cityCode)) {
				coupons.add(e.getAsJsonObject());
			}
		}
		int from = 0;
		if (last.equals("-1")) {
			from = coupons.size();
		} else if (last.length() > 0) {
			from = -1;
			for (int n = 0; n < coupons.size(); n++) {
				if (s(coupons.get(n), "id").equals(last)) {
					from = n + 1;
				}
			}
			if (from < 0) {
				return type("0");
			}
		}
		if (from >= coupons.size()) {
			return type("1");
		}
		JsonArray list = new JsonArray();
		String lastId = last;
		for (int n = from; n < coupons.size() && n < from + limit; n++) {
			JsonObject coupon = coupons.get(n);
			JsonObject shop = shopsBySid.get(s(coupon, "sid"));
			JsonObject item = new JsonObject();
			item.addProperty("sid", s(shop, "sid"));
			item.addProperty("sname", s(shop, "name"));
			item.addProperty("coupon_id", s(coupon, "id"));
			item.addProperty("coupon_url", base + "/page/coupon/" + s(coupon, "id"));
			item.addProperty("store_url", base + "/page/shop/" + s(shop, "sid"));
			item.addProperty("name", s(coupon, "name"));
			item.addProperty("pic", base + "/img/coupon-" + s(coupon, "id") + ".png");
			list.add(item);
			lastId = s(coupon, "id");
		}
		JsonObject answer = type("2");
		answer.addProperty("last_coupon_id", lastId);
		answer.add("coupon_list", list);
		return answer;
	}

	/**
	 * The city's running discounts. start_time is now and end_time the discount's end: the app counts
	 * down end_time - start_time.
	 */
	private JsonObject goodsActivityList(JsonObject req) {
		String cityCode = s(req, "city_code");
		if (cityCode.length() == 0) {
			return type("0");
		}
		long now = System.currentTimeMillis() / 1000;
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("discounts")) {
			JsonObject discount = e.getAsJsonObject();
			JsonObject goods = goodsByGid.get(s(discount, "gid"));
			JsonObject shop = shopsBySid.get(s(goods, "sid"));
			long start = startedAt + i(discount, "starts_h") * 3600L;
			long end = startedAt + i(discount, "ends_h") * 3600L;
			if (s(shop, "city").equals(cityCode) && start <= now && now < end) {
				JsonObject item = new JsonObject();
				item.addProperty("id", s(discount, "id"));
				item.addProperty("act_id", s(discount, "id"));
				item.addProperty("sid", s(shop, "sid"));
				item.addProperty("sname", s(shop, "name"));
				item.addProperty("gid", s(goods, "gid"));
				item.addProperty("gname", s(goods, "name"));
				item.addProperty("start_time", now);
				item.addProperty("end_time", end);
				item.addProperty("act_price", i(discount, "act_price"));
				item.addProperty("market_price", i(goods, "market_price"));
				item.addProperty("page_url", base + "/page/goods/" + s(goods, "gid"));
				item.addProperty("pic", base + "/img/goods-" + s(goods, "gid") + ".png");
				item.addProperty("isFavorite", isFavorite(s(req, "uid"), "g:" + s(goods, "gid")) ? 1 : 0);
				item.addProperty("phoneNumber", s(shop, "phone").split(",")[0]);
				item.addProperty("cid", cityCode);
				item.addProperty("city", s(cities.get(cityCode), "name"));
				list.add(item);
			}
		}
		if (list.size() == 0) {
			return type("1");
		}
		return list(list);
	}

	/** The goods that gid names, of the shop that sid names when it is sent; null when none. */
	private JsonObject promoGoods(JsonObject req) {
		JsonObject goods = goodsByGid.get(s(req, "gid"));
		if (goods == null || (s(req, "sid").length() > 0 && !s(req, "sid").equals(s(goods, "sid")))) {
			return null;
		}
		return goods;
	}

	private JsonObject latestPromoDetail(JsonObject req) {
		if (s(req, "gid").length() == 0) {
			return type("0");
		}
		JsonObject goods = promoGoods(req);
		if (goods == null) {
			return type("1");
		}
		String gid = s(goods, "gid");
		JsonObject answer = type("2");
		answer.addProperty("gname", s(goods, "name"));
		answer.addProperty("sname", s(shopsBySid.get(s(goods, "sid")), "name"));
		answer.addProperty("selling_point", s(goods, "selling_point"));
		answer.addProperty("dress", s(goods, "dress"));
		answer.addProperty("front_url", base + "/img/goods-" + gid + ".png");
		answer.addProperty("market_price", i(goods, "market_price"));
		answer.addProperty("price", i(goods, "price"));
		answer.addProperty("wedding_style", s(goods, "style"));
		answer.addProperty("style", s(goods, "style"));
		answer.addProperty("place", s(goods, "place"));
		answer.addProperty("description", s(goods, "description").replace("{pic}",
				base + "/img/goods-" + gid + "-detail.png"));
		return answer;
	}

	private JsonObject latestPromoPhotos(JsonObject req) {
		if (s(req, "gid").length() == 0) {
			return type("0");
		}
		JsonObject goods = promoGoods(req);
		if (goods == null || i(goods, "photos") == 0) {
			return type("1");
		}
		JsonArray photos = new JsonArray();
		for (int n = 1; n <= i(goods, "photos"); n++) {
			photos.add(base + "/img/goods-" + s(goods, "gid") + "-" + n + ".png");
		}
		JsonObject answer = type("2");
		answer.add("photo_list", photos);
		return answer;
	}

	// ---- App, messages, push, update ----

	private JsonObject recommendApps(JsonObject req) {
		if (!s(req, "os_flag").equals("android")) {
			return type("1");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("apps")) {
			JsonObject app = e.getAsJsonObject();
			if (!s(app, "pkg").equals(s(req, "my_pkg_name"))) {
				JsonObject item = new JsonObject();
				item.addProperty("appName", s(app, "name"));
				item.addProperty("appIconUrl", base + "/img/app-" + s(app, "pkg") + ".png");
				item.addProperty("appDownLoadUrl", app.get("available").getAsBoolean()
						? base + "/download/" + s(app, "pkg") + ".apk" : "");
				list.add(item);
			}
		}
		if (list.size() == 0) {
			return type("1");
		}
		return list(list);
	}

	/** Messages after last_id, newest first, limit a page: "2" while more are left, "3" for the last page. */
	private JsonObject cloudMessage(JsonObject req) {
		Long limit = s(req, "limit").length() == 0 ? Long.valueOf(20) : whole(s(req, "limit"));
		if (limit == null || limit < 1) {
			return type("0");
		}
		JsonArray notices = data.getAsJsonArray("notices");
		int from = 0;
		String last = s(req, "last_id");
		if (last.length() > 0) {
			from = -1;
			for (int n = 0; n < notices.size(); n++) {
				if (s(notices.get(n).getAsJsonObject(), "id").equals(last)) {
					from = n + 1;
				}
			}
			if (from < 0) {
				return type("0");
			}
		}
		JsonArray messages = new JsonArray();
		String lastId = last;
		for (int n = from; n < notices.size() && n < from + limit; n++) {
			JsonObject notice = notices.get(n).getAsJsonObject();
			JsonObject message = new JsonObject();
			message.addProperty("title", s(notice, "title"));
			message.addProperty("description", s(notice, "text"));
			message.addProperty("device_type", "android");
			message.addProperty("msg_type", "1");
			message.addProperty("status", "0");
			message.addProperty("add_time", String.valueOf(startedAt - i(notice, "hours_ago") * 3600L));
			message.addProperty("xiaomi_mid", "");
			if (s(notice, "url").length() > 0) {
				JsonObject link = new JsonObject();
				link.addProperty("url", base + s(notice, "url"));
				link.addProperty("title", s(notice, "title"));
				message.addProperty("key_type", "open_url");
				message.addProperty("ext1", link.toString());
			} else {
				message.addProperty("key_type", "none");
				message.addProperty("ext1", "");
			}
			messages.add(message);
			lastId = s(notice, "id");
		}
		JsonObject answer = type(messages.size() == 0 ? "1" : from + limit < notices.size() ? "2" : "3");
		answer.add("message", messages);
		answer.addProperty("last_id", lastId);
		return answer;
	}

	private JsonObject bindPushId(JsonObject req, String imei) {
		if (s(req, "reg_id").length() == 0) {
			return type("0");
		}
		pushBindings.put(s(req, "IMEI").length() > 0 ? s(req, "IMEI") : imei, req);
		return type("2");
	}

	private List<JsonObject> versions(String pkg) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("versions")) {
			if (s(e.getAsJsonObject(), "pkg").equals(pkg)) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	/** The notes of the version that the app runs. */
	private JsonObject updateContent(JsonObject req) {
		for (JsonObject version : versions(s(req, "pkg_name"))) {
			if (s(version, "ver_code").equals(s(req, "ver_code"))) {
				JsonObject answer = type("2");
				answer.addProperty("content", s(version, "content"));
				return answer;
			}
		}
		JsonObject answer = type("1");
		answer.addProperty("content", "");
		return answer;
	}

	/** The newest version of the package and where to get it; the app compares ver_code with its own. */
	private JsonObject checkUpdate(JsonObject req) {
		JsonObject newest = null;
		for (JsonObject version : versions(s(req, "pkg_name"))) {
			if (newest == null || i(version, "ver_code") > i(newest, "ver_code")) {
				newest = version;
			}
		}
		if (newest == null) {
			return type("1");
		}
		JsonObject answer = type("2");
		answer.addProperty("ver_code", s(newest, "ver_code"));
		answer.addProperty("ver_name", s(newest, "ver_name"));
		answer.addProperty("content", s(newest, "content"));
		answer.addProperty("url", base + "/download/" + s(newest, "pkg") + "-" + s(newest, "ver_code") + ".apk");
		return answer;
	}

	// ---- Pages, packages ----

	/** A small HTML page for a shop, goods, coupon, notice or search link; null for none. */
	synchronized String page(String path, Map<String, String> query) {
		String[] parts = path.split("/");
		String id = parts.length > 3 ? parts[3] : "";
		StringBuilder body = new StringBuilder();
		if (path.startsWith("/page/shop/") && shopsBySid.containsKey(id)) {
			JsonObject shop = shopsBySid.get(id);
			body.append("<h1>").append(s(shop, "name")).append("</h1><p>").append(s(shop, "address"))
					.append("</p><p>").append(typeNames(shop)).append(' ').append(s(shop, "tags")).append("</p><p>")
					.append(s(shop, "desc")).append("</p>");
			for (JsonObject goods : goodsByGid.values()) {
				if (s(goods, "sid").equals(id)) {
					body.append("<p><a href=\"").append(base).append("/page/goods/").append(s(goods, "gid")).append("\">")
							.append(s(goods, "name")).append("</a></p>");
				}
			}
		} else if (path.startsWith("/page/goods/") && goodsByGid.containsKey(id)) {
			JsonObject goods = goodsByGid.get(id);
			body.append("<h1>").append(s(goods, "name")).append("</h1><p>").append(s(goods, "selling_point"))
					.append("</p><p>").append(i(goods, "price") / 100).append("</p>");
		} else if (path.startsWith("/page/coupon/")) {
			for (JsonElement e : data.getAsJsonArray("coupons")) {
				if (s(e.getAsJsonObject(), "id").equals(id)) {
					body.append("<h1>").append(s(e.getAsJsonObject(), "name")).append("</h1><p>")
							.append(s(shopsBySid.get(s(e.getAsJsonObject(), "sid")), "name")).append("</p>");
				}
			}
		} else if (path.startsWith("/page/notice/")) {
			for (JsonElement e : data.getAsJsonArray("notices")) {
				if (s(e.getAsJsonObject(), "id").equals(id)) {
					body.append("<h1>").append(s(e.getAsJsonObject(), "title")).append("</h1><p>")
							.append(s(e.getAsJsonObject(), "text")).append("</p>");
				}
			}
		} else if (path.equals("/page/search")) {
			String keyword = query.containsKey("keyword") ? query.get("keyword").toLowerCase() : "";
			String cityCode = query.containsKey("city_code") ? query.get("city_code") : "";
			body.append("<h1>").append(keyword.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</h1>");
			for (JsonObject shop : shops) {
				if ((cityCode.length() == 0 || cityCode.equals(s(shop, "city"))) && searchText(shop).contains(keyword)) {
					body.append("<p><a href=\"").append(base).append("/page/shop/").append(s(shop, "sid")).append("\">")
							.append(s(shop, "name")).append("</a></p>");
				}
			}
		}
		if (body.length() == 0) {
			return null;
		}
		return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	/** The text inside the package file at /download/NAME.apk, null when NAME is no package here. */
	synchronized String packageNote(String name) {
		for (JsonElement e : data.getAsJsonArray("versions")) {
			JsonObject version = e.getAsJsonObject();
			if (name.equals(s(version, "pkg") + "-" + s(version, "ver_code"))) {
				return "Stand-in package of " + s(version, "pkg") + " " + s(version, "ver_name") + " (version code "
						+ s(version, "ver_code") + "), served by apistub.ApiStub.\n";
			}
		}
		for (JsonElement e : data.getAsJsonArray("apps")) {
			JsonObject app = e.getAsJsonObject();
			if (name.equals(s(app, "pkg")) && app.get("available").getAsBoolean()) {
				return "Stand-in package of " + s(app, "name") + " (" + s(app, "pkg") + "), served by apistub.ApiStub.\n";
			}
		}
		return null;
	}

	// ---- Helpers ----

	private static JsonObject type(String type) {
		JsonObject answer = new JsonObject();
		answer.addProperty("type", type);
		return answer;
	}

	private static JsonObject list(JsonArray list) {
		JsonObject answer = type("2");
		answer.add("list", list);
		return answer;
	}

	private static boolean inDistrict(JsonObject shop, String district) {
		return district.length() == 0 || district.equals("null") || district.equals(s(shop, "city"))
				|| district.equals(s(shop, "district"));
	}

	private static int tablesOf(JsonObject shop) {
		return s(shop, "capacity").equals("people") ? i(shop, "tables") / 10 : i(shop, "tables");
	}

	/** The lowest price of the shop's range in yuan (0 for a price to be agreed). */
	private static long priceFrom(JsonObject shop) {
		return Long.parseLong(s(shop, "price").split("-")[0]);
	}

	/** A member as text: "" when it is missing or null; numbers and booleans as written. */
	static String s(JsonObject o, String key) {
		if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
			return "";
		}
		JsonElement e = o.get(key);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int i(JsonObject o, String key) {
		Long value = whole(s(o, key));
		return value == null ? 0 : value.intValue();
	}

	/** A whole number sent as text or as a number ("20", 20, 20.0); null when it is none. */
	private static Long whole(String value) {
		try {
			double d = Double.parseDouble(value.trim());
			return d == Math.rint(d) && !Double.isInfinite(d) ? Long.valueOf((long) d) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

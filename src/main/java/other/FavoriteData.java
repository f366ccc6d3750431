/*
 * Keeps the user's favorites as a JSON array of HotelItem under one key in the private
 * "preference_3" preferences. Every read parses the whole array and every change rewrites it.
 * setFavoriteItem loads the list, uses isContainsHotelItem to find a match, adds or removes the
 * item according to its isFavorite flag, and saves the list back.
 */
package other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import bean.HotelItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;

import java.util.ArrayList;

public class FavoriteData {

	// 收藏列表
	private static final String favorite_list = "favorite_list";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("preference_3", Context.MODE_PRIVATE);
	}

	/** 清除收藏列表。  */
	public static synchronized void clearFavoriteList(Context context) {
		// Storing "" makes getFavoriteList return an empty list, because an empty string is never
		// parsed.
		setFavoriteJsonStr(context, "");
	}

	/** 设置收藏列表的json字符串 */
	private static synchronized void setFavoriteJsonStr(Context context, String jsonStr) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(favorite_list, jsonStr);
		// commit writes synchronously, so a read that follows sees the new value.
		editor.commit();
	}

	/** 获取收藏列表的json字符串 */
	private static synchronized String getFavoriteJsonStr(Context context) {
		SharedPreferences prefs = getPreferences(context);
		return prefs.getString(favorite_list, "");
	}

	/** 获取收藏列表的Arraylist */
	public static synchronized ArrayList<HotelItem> getFavoriteList(Context context) {
		String jsonStr = getFavoriteJsonStr(context);
		Gson gson = new Gson();
		ArrayList<HotelItem> list;
		if(TextUtils.isEmpty(jsonStr))
			list = new ArrayList<HotelItem>();
		else
			list = gson.fromJson(getFavoriteJsonStr(context), new TypeToken<ArrayList<HotelItem>>() {
			}.getType());
		return list;
	}

	/** 向收藏列表中加入或者删除HotelItem */
	public static int setFavoriteItem(Context context, HotelItem item) {
		String jsonStr = getFavoriteJsonStr(context);
		Gson gson = new Gson();
		ArrayList<HotelItem> list = getFavoriteList(context);
		// 判断是否包含该item
		int index = isContainsHotelItem(list, item);
		// 该选项的未收藏
		if (item.isFavorite == 0) {
			// 集合中不包含该条收藏
			if (index < 0) {
				list.add(item);
				// The flag flips after the add, but serialization happens below, so the stored
				// entry already reads isFavorite 1.
				item.isFavorite = 1;
			}
		} else if (item.isFavorite == 1) {
			// 集合中包含该条收藏，删除之
			if (index >= 0){
				list.remove(index);
				item.isFavorite = 0;
			}
		}

		jsonStr = gson.toJson(list);
		setFavoriteJsonStr(context, jsonStr);
		MyLog.v("tag_4", jsonStr);
		// Returns the item's new state: 1 after adding, 0 after removing, otherwise its unchanged
		// flag.
		return item.isFavorite;
	}

	/** 判断一个HotelItem是否包含在集合之内 */
	public static int isContainsHotelItem(ArrayList<HotelItem> list, HotelItem item) {
		// Goods (type 3) match on gid. Types 1 and 2 match on sid, and only against stored entries
		// that are not goods, so a type-2 item with sid "5" matches a stored type-1 entry with sid
		// "5". Stored entries with an empty id never match, and any other type returns -1.
		for (int i = 0; i < list.size(); i++) {
			// 商品
			if (item.item_type == 3) {
				if (!TextUtils.isEmpty(list.get(i).gid) && item.gid.equals(list.get(i).gid)){
					return i;
				}

			} else if (item.item_type == 2) {
				if (list.get(i).item_type != 3 && !TextUtils.isEmpty(list.get(i).sid) && item.sid.equals(list.get(i).sid)) {
					return i;
				}

			} else if (item.item_type == 1) {
				if (list.get(i).item_type != 3 && !TextUtils.isEmpty(list.get(i).sid) &&item.sid.equals(list.get(i).sid)) {
					return i;
				}

			}
		}
		return -1;
	}

}

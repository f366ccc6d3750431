/*
 * Sends app requests to one remote API and returns the raw response text. Almost every public
 * method is a one-line wrapper that hands a fixed action name and a caller-built JSON string to
 * commonWork. commonWork posts through the shared BaseRequest to httpUrl and strips a leading byte
 * order mark; commonUploadPic does the same for multipart uploads, and getRequst issues a GET.
 * Errors are printed and swallowed, so callers get null (or "" from getRequst) instead of an
 * exception and must check for it.
 */
package network;

import android.content.Context;
import android.net.Uri;

import commons.SystemUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class HttpWork {

	/** 正式地址；系统属性 marry.api.url 可指向本机的替身服务器 */
	public final static String httpUrl = System.getProperty("marry.api.url", "http://appapi.example:88");
   
	/** 类的单例 */
	private static HttpWork httpWork = null;

	private Context mContext;
	
	/**
	 * Builds the instance on the first call only; a Context passed on any later call is ignored.
	 */
	public static HttpWork getInstance(Context context){
		if (httpWork == null)
			httpWork = new HttpWork(context);
		return httpWork;
	}
	
	/**
	 * Transport for all requests, taken from BaseRequest.getInstance with the same Context.
	 */
	public BaseRequest baseRequest;

	public HttpWork(Context context) {
		mContext = context;
		baseRequest = BaseRequest.getInstance(mContext);
	}
	
	/**
	 * 通用，所有的接口都可以通过这个方法通过拼接actionType、jsonString来生成相应功能事物。
	 * 
	 * @param actionType
	 * @param jsonString
	 * @return
	 */
	public String commonWork(String actionType, String jsonString) {
		// Stays null if postJsonString throws, so a null return tells callers the request failed.
		String result = null;
		try {
			// The action name is not sent as written: it goes through SystemUtils.MD5 first, and
			// that result is what the server receives.
			result = baseRequest.postJsonString(SystemUtils.MD5(actionType),
					jsonString, httpUrl);
			if (result != null && result.startsWith("\ufeff"))
				result = result.substring(1);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 通用，上传图片等文件
	 * 
	 * @param reqEntity
	 * @param actionType
	 * @param jsonString
	 * @return
	 */
	public String commonUploadPic(MultipartEntity reqEntity, String actionType,
			String jsonString) {
		String result = null;
		try {
			// The caller's entity is modified in place: actionType and jsonString parts are
			// appended to whatever file parts it already holds. If building a part fails, that
			// part is skipped and the upload still goes ahead.
			reqEntity.addPart("actionType", new StringBody(
					SystemUtils.MD5(actionType)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// The JSON part is encoded as UTF-8 explicitly, while the hashed action part uses
			// StringBody's default charset.
			reqEntity.addPart("jsonString", new StringBody(jsonString,
					Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			result = baseRequest.postUploadFile(reqEntity, httpUrl);
			if (result != null && result.startsWith("\ufeff"))
				result = result.substring(1);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getRequst(List<NameValuePair> pairs, String pUrl){
		// Starts as "" rather than null, so a failed GET returns an empty string; callers must
		// test for emptiness, not null.
		String _Content = "";
		try {
			// The whole pUrl goes through Uri.encode before reaching getRequest_java, and pairs
			// are passed along unchanged.
			_Content = baseRequest.getRequest_java(pairs, Uri.encode(pUrl));
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return _Content;
	}

	
	/**
	 * 获取收藏列表
	 * @param jsonString
	 * @return
	 */
	public String getFavoriteShopList(String jsonString){
		// Each wrapper from here on only fixes the action name; the caller builds the JSON body,
		// and the raw reply, or null, is passed straight back.
		return commonWork("get_favorite_shop_list", jsonString);
	}
	
	/**
	 * 获取城市列表
	 * @return
	 */
	public String getCityList() {
		// This action takes no parameters, so an empty string is posted as the body; startApp does
		// the same.
		return commonWork("get_city_list", "");
	}
	
	/**
	 * 验证手机号
	 * @param jsonString
	 * @return
	 */
	public String verifyPhone(String jsonString) {
		return commonWork("verify_phone", jsonString);
	}
	
	/**
	 * 注册并分配预算
	 * @param jsonString
	 * @return
	 */
	public String registerAndBudget(String jsonString) {
		return commonWork("register_and_assign_budget", jsonString);
	}
	
	/**
	 * 获取推荐酒店
	 * @param jsonString
	 * @return
	 */
	public String getRecommendHotelList(String jsonString) {
		return commonWork("get_recommend_hotel_list", jsonString);
	}
	
	/**
	 * 拍摄推荐
	 * @param jsonString
	 * @return
	 */
	public String getRecommendPhotographyList(String jsonString) {
		return commonWork("get_recommend_photography_goods_list", jsonString);
	}
	
	/**
	 * 婚礼策划推荐
	 * @param jsonString
	 * @return
	 */
	public String getRecommendWedPlanList(String jsonString) {
		return commonWork("get_recommend_wed_plan_goods_list", jsonString);
	}
	
	/**
	 * 收藏,取消收藏
	 * @param jsonString
	 * @return
	 */
	public String favoriteShop(String jsonString) {
		return commonWork("favorite_shop_and_goods", jsonString);
	}
	
	/**
	 * 获取商品活动列表
	 * @param jsonString
	 * @return
	 */
	public String getGoodsActivityList(String jsonString) {
		return commonWork("get_goods_activity_list", jsonString);
	}
	
	/**
	 * 检查更新
	 * @param jsonString
	 * @return
	 */
	public String checkUpdate(String jsonString) {
		return commonWork("check_update", jsonString);
	}
	
	/**
	 * 获取预算及比例
	 * @param jsonString
	 * @return
	 */
	public String getBudgetAndPercent(String jsonString) {
		return commonWork("get_budget_percent", jsonString);
	}
	
	/**
	 * 根据分类获取推荐商品，例如猜你喜欢
	 */
	public String getRecommendItem(String jsonString){
		return commonWork("get_recommend_item", jsonString);
	}
	
	/**
	 * 启动接口
	 */
	public String startApp(){
		return commonWork("start_app", "");
	}
	
	/**
	 * 获取推广信息
	 */	
	public String getBrandPromotion(String jsonString){
		return commonWork("get_promotion_1", jsonString);
	}

	/**
	 * 获取商家推广列表
	 */	
	public String getBizPromotionList(String jsonString){
		return commonWork("get_biz_promo_list", jsonString);
	}	
	
	/**
	 * 获取推广信息明细
	 */	
	public String getLatestPromoDetails(String jsonString){
		return commonWork("get_latest_promo_detail", jsonString);
	}
	
	/**
	 * 获取推广信息图片
	 */	
	public String getLatestPromoDetailsPhotos(String jsonString){
		return commonWork("get_latest_promo_detail_photos", jsonString);
	}

	/**
	 * 收藏商家和商品（cookie方式）
	 */	
	public String favoriteCookieShopAndGoods(String jsonString){
		return commonWork("favorite_cookie_shop_and_goods", jsonString);
	}
	
	/**
	 * 获取商家搜索结果
	 */	
	public String getBizSearchResult(String jsonString){
		return commonWork("get_biz_search_result", jsonString);
	}
	
	/**
	 * 绑定推送ID
	 */	
	public String bindPushId(String jsonString){
		return commonWork("bind_push_id", jsonString);
	}
	
	/**
	 * 获取酒店详情
	 */	
	public String getHotelDetail(String jsonString){
		return commonWork("get_hotel_detail", jsonString);
	}
	
	/**
	 * 获取酒店列表
	 */	
	public String getHotelList(String jsonString){
		return commonWork("get_hotel_list", jsonString);
	}
	
	/**
	 * 获取婚纱照列表
	 */	
	public String getWeddingPhotoList(String jsonString){
		return commonWork("get_wedding_photo_list", jsonString);
	}
	
	/**
	 * 获取婚庆列表
	 */	
	public String getWeddingCelebrationList(String jsonString){
		return commonWork("get_wedding_celebration_list", jsonString);
	}
	
	/**
	 * 获取更新内容
	 */	
	public String getUpdateContent(String jsonString){
		return commonWork("get_update_content", jsonString);
	}
	
	/**
	 * 获取通知消息
	 */	
	public String getCloudMessage(String jsonString){
		return commonWork("get_cloud_message", jsonString);
	}
	
	/**
	 * 获取推荐的App列表
	 */	
	public String getRecommendApps(String jsonString){
		return commonWork("get_recommend_app_list", jsonString);
	}
	
	/**
	 * 搜索商家列表
	 */	
	public String searchBusinessList(String jsonString){
		return commonWork("search_business_list", jsonString);
	}
}

package bean;

public class HotelItem {
	public int hotel_type;
	public String shop_url;
	public String pic_url;
	public String page_url;
	public String gname;
	public String recommend_desc;
	// 案例量
	public String case_num;
	/**
	 * Prices are ints. AskUsDialog divides price by 100 before showing it, so price is in
	 * hundredths, e.g. 880000 shows as 8800.
	 */
	public int market_price;
	public int price;
	// 商户id
	public String sid;
	public String gid;
	public String sname;
	public String cid;
	public String address;
	// 推荐度
	public int recommend_percent;
	// 1 商城，2 婚主/婚嫁达人 3 酒店,4 酒水, 5 旅游景点 6限时折扣 7 娱乐活动 ,8歌舞厅 9休闲保健 10体育场馆 11鲜花商店 12儿童乐园 13旅游度假 14全城名店 15拍摄摄影 16发型化妆 17酒店住宿
	public int item_type;
	// 店铺content/商品id /atc_id/直播id
	public String uid;
	public int sType;// 龙虎榜 1 商家 2商品
	/**
	 * Defaults used by the SMS text when the server sends no table price: "0" for table_num_money.
	 */
	public int table_num = 0;
	public String table_num_money = "0";
	public int level;
	public int sortId;
	public int is_vip;
	// 预约数量
	public int isBook;
	// 收藏 0未收藏，1已收藏
	public int isFavorite;
	// 未登录时是否收藏 0未操作 1未收藏 2已收藏
	public int to_favorite;
	// 联系电话
	public String phoneNumber = "4001234567";
	// 帝锋荟 添加 入住 到店
	public String sell_type;
	public String seller_id;
}

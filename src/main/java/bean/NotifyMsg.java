package bean;

import java.io.Serializable;

/**
 * 推送消息
 */
public class NotifyMsg implements Serializable {

    public String title;// 标题
    public String description;// 描述
    public String device_type; // 设备类型;
    public String location;// 跳转位置
    /**
     * Fields are kept as raw strings from the push payload; callers compare the text codes.
     */
    public String msg_type; // 消息类型,1表示手机端,2 表示电脑端 ios端也是1
    public String status; // 状态,0推送,1暂不推送,2已过期
    /**
     * Ten-digit timestamp, i.e. seconds, not milliseconds.
     */
    public String add_time;// 时间戳（10位）
    public String xiaomi_mid; // 小米建（sg:表示阿里云，us:表示aws+唯一标识值）
    public String key_type;// 判断跳转类型 *1:oprint，2:百度，3:开店，4:超链接，5:帝锋荟，6:婚品,7:限时折扣,8：分享码
    public String ext1; // 判断跳转类型的参数值
}

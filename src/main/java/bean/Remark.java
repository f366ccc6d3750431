/*
 * Serializable review entry whose scores and counts are all held as strings, so callers must parse
 * them before doing arithmetic.
 */
package bean;

import java.io.Serializable;

public class Remark implements Serializable {

    // 用户头像
    public String avatar_path;
    // 昵称
    public String nickname;
    // 环境总体评分
    public String environment_score;
    // 味道味道评分
    public String taste_score;
    // 服务总体评分
    public String service_score;
    // 设施总体评分
    public String facility_score;
    // 评论用户的平均总分
    public String total_score;
    // 评论的总数量
    public String total_comment;
    // 评论印象（标签）,多个标签中间用","隔开
    public String impression;
    // 优点
    public String advantage;
    // 缺点
    public String shortcoming;
    /**
     * Kept as a plain string like the other fields; this class does no parsing.
     */
    public String add_time;
    // 评论图片（格式：小图_大图,小图_大图）
    public String pic_array;
}

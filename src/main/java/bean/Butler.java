package bean;

import java.io.Serializable;

/**
 * 管家bean
 */
public class Butler implements Serializable{
    //头像
    public String avatar;
    //管家姓名
    public String uname;
    //手机号
    public String mobile;
    //服务市场
    public String type;
    //管家id
    public String uid;
    //管家简介
    public String intro;
}

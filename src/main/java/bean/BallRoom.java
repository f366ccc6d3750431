package bean;

import java.io.Serializable;

/**
 * 宴会厅bean
 */
public class BallRoom implements Serializable {
	// 宴会厅ID
	public String gid;
	// 宴会厅名称
	public String gname;
	// 台面价格
	public String price;
	// 最大可容纳人数
	public String max_capacity;
	// 最小可容纳人数
	public String max_number;

}

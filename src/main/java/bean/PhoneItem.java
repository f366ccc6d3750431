/*
 * Contact record holding a name and phone number through plain getters and setters; both start
 * null.
 */
package bean;

/**
 * 联系人: 姓名和电话号码
 */
public class PhoneItem {
	private String name;
	private String phoneNum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}

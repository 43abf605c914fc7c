/*
 * Read-only holder for one member's id, cat, name, phone and netphone, all strings set once by the
 * constructor.
 */
package com.dravitec.bean;

/**
 * 拼车详情中的一位成员：id、是否有车（cat）、姓名、电话和短号
 */
public class LineDetailBean {
	String id;
	String cat;
	String name;
	String phone;
	String netphone;

	/**
	 * Values are stored exactly as given, including null.
	 */
	public LineDetailBean(String id, String cat, String name, String phone,
			String netphone) {
		super();
		this.id = id;
		this.cat = cat;
		this.name = name;
		this.phone = phone;
		this.netphone = netphone;
	}

	public String getId() {
		return id;
	}

	public String getCat() {
		return cat;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getNetphone() {
		return netphone;
	}

}

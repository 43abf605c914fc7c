/*
 * Holder for one message's fields. After construction, only isread and isselete can change through
 * setters; the other values are fixed by the constructor.
 */
package com.dravitec.bean;

/**
 * 一条消息；isselete 为 1 时显示删除框
 */
public class NewsInfoBean {
	String id;
	String title;
	String name;
	String phone;
	String content;
	String routeid;
	String isread;
	String time;
	String type;
	String uname;
	/**
	 * This field is an int while every other field is a string, so check it against the number 1,
	 * not the text "1".
	 */
	int isselete;

	/**
	 * All eleven arguments are positional, so swapping two adjacent strings still compiles but
	 * stores a mislabelled message.
	 */
	public NewsInfoBean(String id, String title, String name, String phone,
			String content, String routeid, String isread, String time,
			String type, String uname, int isselete) {
		super();
		this.id = id;
		this.title = title;
		this.name = name;
		this.phone = phone;
		this.content = content;
		this.routeid = routeid;
		this.isread = isread;
		this.time = time;
		this.type = type;
		this.uname = uname;
		this.isselete = isselete;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPhone() {
		return phone;
	}

	public String getIsread() {
		return isread;
	}

	/**
	 * isread is stored as text, so readers must compare strings rather than a boolean.
	 */
	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getTime() {
		return time;
	}

	public String getUname() {
		return uname;
	}

	public int getIsselete() {
		return isselete;
	}

	public void setIsselete(int isselete) {
		this.isselete = isselete;
	}

}

/*
 * Holder for one line with an id, lot and lat coordinates, content, userid and iscar, set once by
 * the constructor.
 */
package com.dravitec.bean;

import java.io.Serializable;

/**
 * 地图上的一条上下班路线（随 Bundle 传递，所以可序列化）
 */
public class LinesBean implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable after rebuilds, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	String id;
	double lot;
	double lat;
	String content;
	String userid;
	String iscar;

	public LinesBean(String id, double lot, double lat, String content,
			String userid, String iscar) {
		super();
		this.id = id;
		this.lot = lot;
		this.lat = lat;
		this.content = content;
		this.userid = userid;
		this.iscar = iscar;
	}

	public String getId() {
		return id;
	}

	public double getLot() {
		return lot;
	}

	public double getLat() {
		return lat;
	}

	public String getContent() {
		return content;
	}

	public String getIscar() {
		return iscar;
	}

}

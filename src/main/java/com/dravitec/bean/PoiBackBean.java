/*
 * Holder for one address suggestion, with its city, district, key and uid plus the
 * SuggestionResult it came from.
 */
package com.dravitec.bean;

import com.baidu.mapapi.search.sug.SuggestionResult;

/**
 * 地址联想的一条结果：城市、区县、名称和 uid
 */
public class PoiBackBean {
	String city;
	String district;
	String key;
	String uid;
	/**
	 * Keeps the reference to the result object exactly as it was passed.
	 */
	SuggestionResult result;

	public PoiBackBean(String city, String district, String key, String uid,
			SuggestionResult result) {
		super();
		this.city = city;
		this.district = district;
		this.key = key;
		this.uid = uid;
		this.result = result;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getKey() {
		return key;
	}

}

/*
 * One entry in the list of 微卡 types, holding type ID, face value, name and thumbnail name as
 * strings with plain accessors.
 */
package com.android.xwtech.o2o.model;

//微卡列表类
public class WeicardList {
	private String type_id; // 微卡类型ID
	/**
	 * Face value is a string, so summing or sorting prices needs parsing first.
	 */
	private String wc_price; // 微卡面值
	private String wc_name;  // 微卡名称
    private String wc_img_s; // 微卡缩略图名称
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getWc_price() {
		return wc_price;
	}
	public void setWc_price(String wc_price) {
		this.wc_price = wc_price;
	}
	public String getWc_name() {
		return wc_name;
	}
	public void setWc_name(String wc_name) {
		this.wc_name = wc_name;
	}
	public String getWc_img_s() {
		return wc_img_s;
	}
	public void setWc_img_s(String wc_img_s) {
		this.wc_img_s = wc_img_s;
	}

	
}

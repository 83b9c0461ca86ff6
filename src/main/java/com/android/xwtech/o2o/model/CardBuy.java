/*
 * Mutable purchase record of four strings, each stored and returned unchanged by plain accessors.
 */
package com.android.xwtech.o2o.model;

public class CardBuy {
	
	/**
	 * 用户ID
	 */
	private String u_id;
	
	/**
	 * 卡券ID
	 */
	private String type_id;
	
	/**
	 * 卡券单价
	 */
	private String wc_price;
	
	/**
	 * 购买数量
	 */
	private String wc_num;

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	/**
	 * Price and quantity are both strings, so any total needs both parsed first; nothing here
	 * checks that they are numeric.
	 */
	public String getWc_price() {
		return wc_price;
	}

	public void setWc_price(String wc_price) {
		this.wc_price = wc_price;
	}

	public String getWc_num() {
		return wc_num;
	}

	public void setWc_num(String wc_num) {
		this.wc_num = wc_num;
	}

	
	
	

}

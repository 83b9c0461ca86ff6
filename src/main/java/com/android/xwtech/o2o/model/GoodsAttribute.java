/*
 * Mutable record of one attribute entry: an int stock count and two strings, read and written
 * through plain accessors.
 */
package com.android.xwtech.o2o.model;

/**
 * 商品属性组
 * 
 *
 */
public class GoodsAttribute {

	/**
	 * A primitive int, so an entry never given a stock reads as 0.
	 */
	private int gp_stock;

	private String gpv_id;

	/**
	 * 属性值
	 */
	private String gp_value;

	public int getGp_stock() {
		return gp_stock;
	}

	public void setGp_stock(int gp_stock) {
		this.gp_stock = gp_stock;
	}

	public String getGpv_id() {
		return gpv_id;
	}

	public void setGpv_id(String gpv_id) {
		this.gpv_id = gpv_id;
	}

	public String getGp_value() {
		return gp_value;
	}

	public void setGp_value(String gp_value) {
		this.gp_value = gp_value;
	}

}

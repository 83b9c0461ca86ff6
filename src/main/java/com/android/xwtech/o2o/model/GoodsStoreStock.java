/*
 * Mutable pair of strings with plain accessors; the stock count is held as text, so numeric use
 * needs parsing.
 */
package com.android.xwtech.o2o.model;

/**
 * 商品的店铺库存
 * 
 */
public class GoodsStoreStock {

	/**
	 * 店铺名
	 */
	private String st_name;

	public String getSt_name() {
		return st_name;
	}

	public void setSt_name(String st_name) {
		this.st_name = st_name;
	}

	public String getStock_num() {
		return stock_num;
	}

	public void setStock_num(String stock_num) {
		this.stock_num = stock_num;
	}

	/**
	 * 店铺库存数量
	 */
	private String stock_num;

}

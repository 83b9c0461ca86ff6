package com.android.xwtech.o2o.model;

/**
 * One goods item of a sale that has not started yet.
 */
public class UpcommingSale {

	private String goods_id; // 商品ID
	private String goods_name; // 商品名称
	private String img_url; // 商品图片
	private String discount; // 折扣
	/**
	 * Here time is when the sale starts, not the countdown point that the running sales carry.
	 */
	private String time; // 开始时间,秒

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getDiscount() {
		return discount;
	}

	public String getTime() {
		return time;
	}
}

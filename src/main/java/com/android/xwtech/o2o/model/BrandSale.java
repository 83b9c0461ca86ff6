/*
 * Holds one goods item of a brand sale; no code here sets the fields, it only exposes them through
 * getters, every one a String except is_start.
 */
package com.android.xwtech.o2o.model;

/**
 * One goods item of a brand sale.
 */
public class BrandSale {

	private String goods_id; // 商品ID
	private String goods_name; // 商品名称
	private String img_url; // 商品图片
	private String bd_logo; // 品牌logo
	private String discount; // 折扣
	private String stock; // 库存
	private String st_name; // 店铺名称
	private String st_address; // 店铺地址
	private String distance; // 距离
	private int is_start; // 0未开始,1进行中,其他已结束
	/**
	 * Given in seconds, so a millisecond clock needs it times 1000, e.g. 1400000000 gives
	 * 1400000000000.
	 */
	private String time; // 倒计时的时间点,秒

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getBd_logo() {
		return bd_logo;
	}

	public String getDiscount() {
		return discount;
	}

	public String getStock() {
		return stock;
	}

	public String getSt_name() {
		return st_name;
	}

	public String getSt_address() {
		return st_address;
	}

	public String getDistance() {
		return distance;
	}

	public int getIs_start() {
		return is_start;
	}

	public String getTime() {
		return time;
	}
}

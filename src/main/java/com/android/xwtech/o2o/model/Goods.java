package com.android.xwtech.o2o.model;

/**
 * One goods item of an order, brought by OrderDetails.goods.
 */
public class Goods {

	private String goods_name; // 商品名称
	private String goods_image; // 商品图片
	private String color; // 颜色
	private String size; // 尺码
	/**
	 * Price and count arrive as strings, so parse them before any sum, since this class converts
	 * nothing.
	 */
	private String goods_order_price; // 成交价
	private String goods_number; // 数量

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public String getColor() {
		return color;
	}

	public String getSize() {
		return size;
	}

	public String getGoods_order_price() {
		return goods_order_price;
	}

	public String getGoods_number() {
		return goods_number;
	}
}

package com.android.xwtech.o2o.model;

/**
 * One line of the shopping cart. The list travels to the checkout in an Intent, so it is
 * Serializable. Prices and the number are strings and need parsing before any arithmetic.
 */
public class CartGoods extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Field names are the server's keys; renaming one stops it from being filled.
	 */
	private String sc_id; // 购物车记录ID
	private String goods_id; // 商品ID
	private String product_id; // 货品ID
	private String brand_id; // 品牌ID
	private String goods_name; // 商品名称
	private String goods_image; // 商品图片
	private String color; // 颜色
	private String size; // 尺码
	private String goods_price; // 原价
	/**
	 * Strings like the other prices: parse before summing, e.g. "9.90" times "2" gives 19.8.
	 */
	private String sg_price; // 特卖价
	/**
	 * The only field with a setter, as the count is changed in the cart.
	 */
	private String goods_number; // 数量
	private String coupon_num; // 可用优惠券数量

	public String getSc_id() {
		return sc_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getBrand_id() {
		return brand_id;
	}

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

	public String getGoods_price() {
		return goods_price;
	}

	public String getSg_price() {
		return sg_price;
	}

	public String getGoods_number() {
		return goods_number;
	}

	/**
	 * Takes the count as text, e.g. String.valueOf(3); nothing checks that it is a number.
	 */
	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getCoupon_num() {
		return coupon_num;
	}
}

package com.android.xwtech.o2o.model.request;

import com.android.xwtech.o2o.model.CartGoods;

/**
 * One goods line of the checkout, taken from a cart line and sent as JSON in the goods parameter.
 */
public class PayGoods {

	private String sc_id; // 购物车记录ID
	private String goods_id; // 商品ID
	private String product_id; // 货品ID
	private String goods_number; // 数量

	/**
	 * Copies the four ids from the cart line, so later setters on the cart do not reach this
	 * object.
	 */
	public PayGoods(CartGoods cart) {
		this.sc_id = cart.getSc_id();
		this.goods_id = cart.getGoods_id();
		this.product_id = cart.getProduct_id();
		this.goods_number = cart.getGoods_number();
	}
}

package com.android.xwtech.o2o.model;

/**
 * One order of the order lists. The image key is good_image, not goods_image.
 */
public class AllOrder {

	/**
	 * Field names are the response keys, so renaming one stops it from being filled. There are no
	 * setters.
	 */
	private String order_id; // 订单ID
	private String order_sn; // 订单号
	private String goods_name; // 商品名称
	private String good_image; // 商品图片
	/**
	 * Seconds as a string; parse it and multiply by 1000 for Date, e.g. "60" becomes 60000 ms.
	 */
	private String order_time; // 下单时间,秒
	private String order_amount; // 订单金额
	private String order_status; // 订单状态
	private String pay_status; // 支付状态
	private String ship_id; // 配送方式
	private String ship_status; // 发货状态
	private String pickup_status; // 自提状态
	private String bd_name; // 品牌名称

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGood_image() {
		return good_image;
	}

	public String getOrder_time() {
		return order_time;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getPay_status() {
		return pay_status;
	}

	public String getShip_id() {
		return ship_id;
	}

	public String getShip_status() {
		return ship_status;
	}

	public String getPickup_status() {
		return pickup_status;
	}

	public String getBd_name() {
		return bd_name;
	}
}

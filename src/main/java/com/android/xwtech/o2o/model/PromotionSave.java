package com.android.xwtech.o2o.model;

/**
 * The promotion the checkout gets.
 */
public class PromotionSave {

	private String name; // 促销名称
	private String type; // discount 减金额, percent 打折
	/**
	 * This is money off when type is discount, and the rate when type is percent.
	 */
	private String amount; // 减去的金额或折扣

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getAmount() {
		return amount;
	}
}

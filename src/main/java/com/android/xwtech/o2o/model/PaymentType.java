/*
 * Describes one payment method: code, name, commission flag, online flag and logo, all strings
 * with plain accessors, on top of whatever it inherits from BaseModel.
 */
package com.android.xwtech.o2o.model;

public class PaymentType extends BaseModel {
	// 支付方式ID
	private String pmt_code;
	// 支付名称
	private String pmt_name;
	// 是否有佣金--1有佣金，0没有佣金
	private String pmt_is_inst;
	// 是否在线支付方式
	private String pmt_is_online;

	private String pmt_logo;

	public String getPmt_code() {
		return pmt_code;
	}

	public void setPmt_code(String pmt_code) {
		this.pmt_code = pmt_code;
	}

	public String getPmt_name() {
		return pmt_name;
	}

	public void setPmt_name(String pmt_name) {
		this.pmt_name = pmt_name;
	}

	public String getPmt_is_inst() {
		return pmt_is_inst;
	}

	/**
	 * Takes the commission flag as a string; by the field comment 1 means commission and 0 means
	 * none, but other values are stored without being rejected.
	 */
	public void setPmt_is_inst(String pmt_is_inst) {
		this.pmt_is_inst = pmt_is_inst;
	}

	public String getPmt_is_online() {
		return pmt_is_online;
	}

	public void setPmt_is_online(String pmt_is_online) {
		this.pmt_is_online = pmt_is_online;
	}

	public String getPmt_logo() {
		return pmt_logo;
	}

	public void setPmt_logo(String pmt_logo) {
		this.pmt_logo = pmt_logo;
	}

}

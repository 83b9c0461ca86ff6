/*
 * Holds the data of a 微卡 that is being received as a gift. It carries the card name, price, gift
 * note, expiry, type and card identifiers, and the giver's ID, send-record ID and phone number.
 * Every value is a string with a plain getter and setter. Nothing is validated or derived between
 * fields.
 */
package com.android.xwtech.o2o.model;

//微卡接收类
public class WeiCardAccept {
	private String wc_name; // 微卡名称
	private String wc_price; // 微卡价格
	private String send_note; // 赠送留言
	/**
	 * expire_day and expire_time are kept side by side; nothing here derives one from the other,
	 * so they can disagree if they are set from different sources.
	 */
	private String expire_day; // 有效期天数
	private String expire_time; // 失效时间
	private String type_id; // 微卡类型ID
	/**
	 * card_no and card_id are separate fields with separate accessors; setting one leaves the
	 * other unchanged.
	 */
	private String card_no; // 微卡号
	private String card_id; // 微卡id
	private String send_u_id; // 赠送人ID
	private String send_id; // 赠送记录ID
	/**
	 * Giver's phone number, stored as given with no format check.
	 */
	private String send_u_mobile;// 赠送人手机号码
	public String getSend_u_mobile() {
		return send_u_mobile;
	}
	public void setSend_u_mobile(String send_u_mobile) {
		this.send_u_mobile = send_u_mobile;
	}
	public String getSend_id() {
		return send_id;
	}
	public void setSend_id(String send_id) {
		this.send_id = send_id;
	}
	public String getSend_u_id() {
		return send_u_id;
	}
	public void setSend_u_id(String send_u_id) {
		this.send_u_id = send_u_id;
	}
	public String getCard_no() {
		return card_no;
	}
	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getExpire_time() {
		return expire_time;
	}
	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}
	public String getExpire_day() {
		return expire_day;
	}
	public void setExpire_day(String expire_day) {
		this.expire_day = expire_day;
	}
	public String getSend_note() {
		return send_note;
	}
	public void setSend_note(String send_note) {
		this.send_note = send_note;
	}
	public String getWc_price() {
		return wc_price;
	}
	public void setWc_price(String wc_price) {
		this.wc_price = wc_price;
	}
	public String getWc_name() {
		return wc_name;
	}
	public void setWc_name(String wc_name) {
		this.wc_name = wc_name;
	}
	
	public String getCard_id() {
		return card_id;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
}

/*
 * Holds the full state of one 微卡 owned by a user. It covers the owner, images, type, number,
 * creation time, face value, deductible category and disabled mark, plus four status flags. Every
 * value is a plain string read and written through its own accessor, and no state transition is
 * enforced.
 */
package com.android.xwtech.o2o.model;

public class WeiCardDetails  {

    /**
     * Owner's user ID; it is not checked against send or transfer data.
     */
    private String u_id;
    private String wc_img_b;
    private String type_id;	//微卡类型ID
    private String card_no;     //卡号
    private String card_id;
    private String card_createtime;   //获得时间
    /**
     * The status fields here hold 0 or 1 as strings, so callers must compare them with equals,
     * since == on strings compares references.
     */
    private String card_charge_status;	//计费类型：0后付费，1预付费
    private String card_send_status;   //卡的受让状态：0未受让 ，1已受让
    private String card_isvalid;  //卡的使用状态：0无效，1有效
    private String wc_price; 	//微卡面值
    private String wc_type_id;      //抵扣的商品分类ID
    private String wc_name;   //微卡名称
    /**
     * Disabled mark for the card type, kept apart from card_isvalid; it has no documented values
     * and is stored as given.
     */
    private String wc_isdisabled;  //微卡是否已经废弃
    /**
     * card_isvalid, card_send_status and card_status are independent; changing one through its
     * setter never updates the others.
     */
    private String card_status;//卡的激活状态：0未激活，1已激活
    
 
	

	
	public String getCard_status() {
		return card_status;
	}
	public void setCard_status(String card_status) {
		this.card_status = card_status;
	}
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getCard_id() {
		return card_id;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	
	public String getCard_no() {
		return card_no;
	}
	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
	
	public String getCard_createtime() {
		return card_createtime;
	}
	public void setCard_createtime(String card_createtime) {
		this.card_createtime = card_createtime;
	}
	
	public String getCard_charge_status() {
		return card_charge_status;
	}
	public void setCard_charge_status(String card_charge_status) {
		this.card_charge_status = card_charge_status;
	}
	public String getCard_send_status() {
		return card_send_status;
	}
	public void setCard_send_status(String card_send_status) {
		this.card_send_status = card_send_status;
	}
	public String getCard_isvalid() {
		return card_isvalid;
	}
	public void setCard_isvalid(String card_isvalid) {
		this.card_isvalid = card_isvalid;
	}
	
	public String getWc_type_id() {
		return wc_type_id;
	}
	public void setWc_type_id(String wc_type_id) {
		this.wc_type_id = wc_type_id;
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
	public String getWc_img_b() {
		return wc_img_b;
	}
	public void setWc_img_b(String wc_img_b) {
		this.wc_img_b = wc_img_b;
	}
	public String getWc_isdisabled() {
		return wc_isdisabled;
	}
	public void setWc_isdisabled(String wc_isdisabled) {
		this.wc_isdisabled = wc_isdisabled;
	}
	
	
}

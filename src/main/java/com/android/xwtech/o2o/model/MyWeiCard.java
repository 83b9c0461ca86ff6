/*
 * Mutable card record of nine strings, covering ids, name, image, status, creation time, price and
 * owner. Each is stored and returned unchanged by plain accessors, with no parsing or validation.
 */
package com.android.xwtech.o2o.model;

public class MyWeiCard {

    /**
     * 卡券编号
     */
    private String card_id;

    /**
     * 卡券图片
     */
    private String wc_img_s;

    /**
     * 卡券类型ID
     */
    private String type_id;

    /**
     * 卡券名称
     */
    private String wc_name;

    /**
     * 卡券类型编号
     */
    private String card_no;

    /**
     * 卡券创建时间
     */
    private String card_createtime;

    /**
     * 卡券状态
     */
    private String card_status;


    /**
     * 单价
     */
    private String wc_price;


    /**
     * 用户ID
     */
    private String u_id;
    
    /**
     * u_id shares its name and String type with CardBuy's u_id, so a value copies across without
     * conversion.
     */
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

    /**
     * type_id is also a String in CardBuy, so one can be assigned to the other directly.
     */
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

    /**
     * Creation time is kept as an unparsed string.
     */
    public String getCard_createtime() {
        return card_createtime;
    }

    public void setCard_createtime(String card_createtime) {
        this.card_createtime = card_createtime;
    }

    /**
     * Status is text, not an enum or int, so checks against it are string comparisons.
     */
    public String getCard_status() {
        return card_status;
    }

    public void setCard_status(String card_status) {
        this.card_status = card_status;
    }


    /**
     * wc_price matches CardBuy's string wc_price; any total needs parsing first.
     */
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

    public String getWc_img_s() {
        return wc_img_s;
    }

    public void setWc_img_s(String wc_img_s) {
        this.wc_img_s = wc_img_s;
    }

}

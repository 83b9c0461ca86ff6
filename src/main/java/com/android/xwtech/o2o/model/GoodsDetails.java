/*
 * Mutable goods record that nests two lists. props holds GoodsProps, each with its own list of
 * GoodsAttribute entries, and imgs holds GoodsImage entries, forming a small tree below the
 * top-level fields. The remaining fields are strings plus the int is_start. Accessors store and
 * return values unchanged, so the lists are shared by reference with whoever set them and stay
 * null until set.
 */
package com.android.xwtech.o2o.model;

import java.util.List;

public class GoodsDetails {

	private String goods_id;

	private String goods_name;

	private String goods_price;

	private String sg_price;

	private String discount;

	private String buy;

	private String bd_name;

	private String goods_unit;

	/**
	 * The only primitive among the scalar fields, so it reads 0 when never set, while the string
	 * fields read null.
	 */
	private int is_start;

	private String time;

	/**
	 * Entry order is whatever the setter received; nothing here sorts or removes duplicates.
	 */
	private List<GoodsProps> props;
	
	private List<GoodsImage> imgs;

	/**
	 * Overall stock is a string here, while per-attribute stock in GoodsAttribute is an int, so
	 * comparing them needs a conversion.
	 */
	private String stock;

	public String getGoods_washing() {
        return goods_washing;
    }

    public void setGoods_washing(String goods_washing) {
        this.goods_washing = goods_washing;
    }

    public String getGoods_origin() {
        return goods_origin;
    }

    public void setGoods_origin(String goods_origin) {
        this.goods_origin = goods_origin;
    }

    public String getGoods_material() {
        return goods_material;
    }

    public void setGoods_material(String goods_material) {
        this.goods_material = goods_material;
    }

    private String goods_washing;// 洗涤说明
	
	private String goods_origin;// 货品产地
	
	private String goods_material;// 货品材质

	public String getGp_id() {
		return gp_id;
	}

	public void setGp_id(String gp_id) {
		this.gp_id = gp_id;
	}

	/**
	 * gp_id is a single string on the goods record, separate from the gp_group lists inside props.
	 */
	private String gp_id;// 属性组id

	public String getGoods_bn() {
		return goods_bn;
	}

	public void setGoods_bn(String goods_bn) {
		this.goods_bn = goods_bn;
	}

	public String getGoods_remark() {
		return goods_remark;
	}

	public void setGoods_remark(String goods_remark) {
		this.goods_remark = goods_remark;
	}

	private String goods_bn;// 售后表

	private String goods_remark;// 说明表

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getSg_price() {
		return sg_price;
	}

	public void setSg_price(String sg_price) {
		this.sg_price = sg_price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getBuy() {
		return buy;
	}

	public void setBuy(String buy) {
		this.buy = buy;
	}

	public String getBd_name() {
		return bd_name;
	}

	public void setBd_name(String bd_name) {
		this.bd_name = bd_name;
	}

	public String getGoods_unit() {
		return goods_unit;
	}

	public void setGoods_unit(String goods_unit) {
		this.goods_unit = goods_unit;
	}

	public int getIs_start() {
		return is_start;
	}

	public void setIs_start(int is_start) {
		this.is_start = is_start;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	private String goods_intro;
	
	public String getGoods_intro() {
		return goods_intro;
	}

	public void setGoods_intro(String goods_intro) {
		this.goods_intro = goods_intro;
	}

	public String getGoods_info() {
		return goods_info;
	}

	public void setGoods_info(String goods_info) {
		this.goods_info = goods_info;
	}

	private String goods_info;

	public List<GoodsImage> getImgs() {
		return imgs;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getImgs.
	 */
	public void setImgs(List<GoodsImage> imgs) {
		this.imgs = imgs;
	}

	public List<GoodsProps> getProps() {
		return props;
	}

	/**
	 * Same reference sharing as setImgs; a null argument leaves props null.
	 */
	public void setProps(List<GoodsProps> props) {
		this.props = props;
	}

	

}

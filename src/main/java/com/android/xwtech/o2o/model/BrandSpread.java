/*
 * Mutable coupon record that extends BaseModel so it can be serialized, with every field,
 * including times and amounts, kept as a string. Nothing here parses or checks them, so comparing
 * dates or adding amounts needs conversion by the caller, and unset fields read as null.
 */
package com.android.xwtech.o2o.model;

import java.io.Serializable;

public class BrandSpread extends BaseModel implements Serializable{
	/**
	 * This class's own serialVersionUID, separate from the one BaseModel declares for its part of
	 * the stream.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 折扣卷名称
	 */
	private String cpt_name;
	/**
	 * 折扣卷编号
	 */
	private String cpt_sno;
	/**
	 * 起始时间
	 */
	private String cp_stime;
	/**
	 * 结束时间
	 */
	private String cp_etime;
	/**
	 * 累计现金券使用面额
	 */
	private String cp_minmoney;
	/**
	 * 折扣卷面额
	 */
	private String cpt_val;
	
	/**
	 * 背景图
	 */
	private String cpt_bgimg;
	
	/**
	 * cpt_bgimg is stored and returned as given, with no check of its form.
	 */
	public String getCpt_bgimg() {
		return cpt_bgimg;
	}

	public void setCpt_bgimg(String cpt_bgimg) {
		this.cpt_bgimg = cpt_bgimg;
	}

	/**
	 * 优惠券ID
	 */
	private String cp_id;
	
	public String getCpt_name() {
		return cpt_name;
	}

	public void setCpt_name(String cpt_name) {
		this.cpt_name = cpt_name;
	}

	public String getCpt_sno() {
		return cpt_sno;
	}

	public void setCpt_sno(String cpt_sno) {
		this.cpt_sno = cpt_sno;
	}

	public String getCp_stime() {
		return cp_stime;
	}

	public void setCp_stime(String cp_stime) {
		this.cp_stime = cp_stime;
	}

	public String getCp_etime() {
		return cp_etime;
	}

	public void setCp_etime(String cp_etime) {
		this.cp_etime = cp_etime;
	}

	public String getCp_minmoney() {
		return cp_minmoney;
	}

	public void setCp_minmoney(String cp_minmoney) {
		this.cp_minmoney = cp_minmoney;
	}

	public String getCpt_val() {
		return cpt_val;
	}

	public void setCpt_val(String cpt_val) {
		this.cpt_val = cpt_val;
	}

	public String getCp_id() {
		return cp_id;
	}

	public void setCp_id(String cp_id) {
		this.cp_id = cp_id;
	}

	
}

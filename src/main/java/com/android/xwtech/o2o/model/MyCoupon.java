/*
 * Serializable coupon record extending BaseModel with nine string fields, including times, face
 * value and position, all stored and returned unchanged by plain accessors.
 */
package com.android.xwtech.o2o.model;

import java.io.Serializable;

public class MyCoupon extends BaseModel implements Serializable {

	/**
	 * Class-specific stream version, distinct from BaseModel's own serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 优惠券名称
	 */
	private String cpt_name;

	/**
	 * 优惠券编号
	 */
	private String cpt_sno;

	/**
	 * 开始时间
	 */
	private String cp_stime;

	/**
	 * 结束时间
	 */
	private String cp_etime;

	/**
	 * 面额
	 */
	private String cpt_val;

	/**
	 * 背景图
	 */
	private String cpt_bgimg;

	/**
	 * 卡券ID
	 */
	private String cp_id;
	
	/**
	 * 卡券编号
	 */
	private String cp_no;
	
	/**
	 * 卡券位置
	 */
	private String cp_position;
	

	/**
	 * cp_no is a separate field from cpt_sno; each has its own accessors and neither is derived
	 * from the other.
	 */
	public String getCp_no() {
        return cp_no;
    }

    public void setCp_no(String cp_no) {
        this.cp_no = cp_no;
    }

    /**
     * Position is stored as text with no format check.
     */
    public String getCp_position() {
        return cp_position;
    }

    public void setCp_position(String cp_position) {
        this.cp_position = cp_position;
    }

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

	/**
	 * Face value is text, so comparing or summing values needs parsing, and an unset value reads
	 * as null.
	 */
	public String getCpt_val() {
		return cpt_val;
	}

	public void setCpt_val(String cpt_val) {
		this.cpt_val = cpt_val;
	}

	public String getCpt_bgimg() {
		return cpt_bgimg;
	}

	public void setCpt_bgimg(String cpt_bgimg) {
		this.cpt_bgimg = cpt_bgimg;
	}

	public String getCp_id() {
		return cp_id;
	}

	public void setCp_id(String cp_id) {
		this.cp_id = cp_id;
	}

}

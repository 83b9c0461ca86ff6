/*
 * Serializable coupon record extending BaseModel, with times kept as strings and status as an int;
 * accessors store and return values unchanged, with no parsing or range checks.
 */
package com.android.xwtech.o2o.model;

public class CouponDetails extends BaseModel {
	/**
	 * Separate serialVersionUID for this class's own fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 卡券编号
	 */
	private String cp_no;
	
	/**
	 * 开始时间
	 */
	private String cp_stime;
	/**
	 * 结束时间
	 */
	private String cp_etime;
	
	/**
	 * 卡券名称
	 */
	private String cpt_info;
	
	/**
	 * 卡券状态
	 */
	private int cp_isused;
	
	public String getCp_no() {
		return cp_no;
	}
	public void setCp_no(String cp_no) {
		this.cp_no = cp_no;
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
	
	
	public String getCpt_info() {
		return cpt_info;
	}
	public void setCpt_info(String cpt_info) {
		this.cpt_info = cpt_info;
	}
	/**
	 * cp_isused is a primitive int, so it reads 0 until set; this class gives no meaning to
	 * particular values.
	 */
	public int getCp_isused() {
		return cp_isused;
	}
	public void setCp_isused(int cp_isused) {
		this.cp_isused = cp_isused;
	}
	
	 /**
     *  使用时间
     */
    private String cp_used_time;

    /**
     * Like the other times, cp_used_time is a raw string and null until set.
     */
    public String getCp_used_time() {
        return cp_used_time;
    }

    public void setCp_used_time(String cp_used_time) {
        this.cp_used_time = cp_used_time;
    }
}

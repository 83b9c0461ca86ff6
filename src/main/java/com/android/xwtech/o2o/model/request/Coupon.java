package com.android.xwtech.o2o.model.request;

/**
 * A coupon used at checkout, sent as JSON in the coupons parameter.
 */
public class Coupon {

	/**
	 * Only setters, since the app builds this object and sends it out as JSON.
	 */
	private String cp_id; // 卡券ID
	private String cp_no; // 卡券编号
	private String cpt_val; // 面额

	public void setCp_id(String cp_id) {
		this.cp_id = cp_id;
	}

	public void setCp_no(String cp_no) {
		this.cp_no = cp_no;
	}

	public void setCpt_val(String cpt_val) {
		this.cpt_val = cpt_val;
	}
}

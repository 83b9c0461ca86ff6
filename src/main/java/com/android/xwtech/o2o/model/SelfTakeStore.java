package com.android.xwtech.o2o.model;

/**
 * A self-pickup store, brought by SelfTakeMall.mall_group. The picked one travels back in an
 * Intent, so it is Serializable.
 */
public class SelfTakeStore extends BaseModel {

	/**
	 * Fixed, so serialized instances still match this class after later edits.
	 */
	private static final long serialVersionUID = 1L;

	private String st_id; // 店铺ID
	private String st_name; // 店铺名称
	private String st_address; // 店铺地址
	private String st_tel; // 店铺电话
	private String mall_name; // 所在商场,由调用方从 SelfTakeMall 抄下
	private String mall_distance; // 距离,由调用方从 SelfTakeMall 抄下

	public String getSt_id() {
		return st_id;
	}

	public String getSt_name() {
		return st_name;
	}

	public String getSt_address() {
		return st_address;
	}

	public String getSt_tel() {
		return st_tel;
	}

	/**
	 * Copied in by the caller from SelfTakeMall after parsing, because the mall name belongs to
	 * the mall and not to the store.
	 */
	public void setMall_name(String mall_name) {
		this.mall_name = mall_name;
	}

	public String getMall_distance() {
		return mall_distance;
	}

	/**
	 * Set by the caller as well, because the distance comes with the mall and not with each store.
	 */
	public void setMall_distance(String mall_distance) {
		this.mall_distance = mall_distance;
	}
}

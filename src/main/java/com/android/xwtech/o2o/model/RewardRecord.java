/*
 * Holds one prize record from an activity, with the activity name, prize name, time and a claimed
 * flag, all as strings.
 */
package com.android.xwtech.o2o.model;

public class RewardRecord {
	private String lott_name;   //活动名称
	private String lott_item_name;   //礼品名称
	private String lott_time;  //获得时间
	private String lott_isused;   //是否已领取,0不是;1是
	public String getLott_name() {
		return lott_name;
	}
	public void setLott_name(String lott_name) {
		this.lott_name = lott_name;
	}
	
	/**
	 * Reads the lott_item_name field, although the accessor name uses the lotto spelling; the
	 * setter below uses the same spelling.
	 */
	public String getLotto_item_name() {
		return lott_item_name;
	}
	public void setLotto_item_name(String lott_item_name) {
		this.lott_item_name = lott_item_name;
	}
	public String getLott_time() {
		return lott_time;
	}
	public void setLott_time(String lott_time) {
		this.lott_time = lott_time;
	}
	public String getLott_isused() {
		return lott_isused;
	}
	/**
	 * Claimed flag as a string, 0 for not claimed and 1 for claimed; it is not checked.
	 */
	public void setLott_isused(String lott_isused) {
		this.lott_isused = lott_isused;
	}
	
}

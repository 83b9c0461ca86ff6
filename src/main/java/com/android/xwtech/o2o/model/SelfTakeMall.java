/*
 * Groups self-pickup stores under one mall name, with the mall's distance kept as a string.
 */
package com.android.xwtech.o2o.model;

import java.util.List;

public class SelfTakeMall {
	private String mall_name;
	/**
	 * List of SelfTakeStore entries, stored as the reference passed to setMall_group.
	 */
	private List<SelfTakeStore> mall_group;
	/**
	 * Distance is a string, so sorting malls by it needs parsing first.
	 */
	private String mall_distance;
	public String getMall_name() {
		return mall_name;
	}
	public void setMall_name(String mall_name) {
		this.mall_name = mall_name;
	}
	public List<SelfTakeStore> getMall_group() {
		return mall_group;
	}
	public void setMall_group(List<SelfTakeStore> mall_group) {
		this.mall_group = mall_group;
	}
	public String getMall_distance() {
		return mall_distance;
	}
	public void setMall_distance(String mall_distance) {
		this.mall_distance = mall_distance;
	}
	
}

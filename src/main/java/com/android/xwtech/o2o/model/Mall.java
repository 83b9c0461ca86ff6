/*
 * Mutable mall record of strings, the int st_nums and mall_group, a list of NearbySale entries,
 * with accessors that store and return values unchanged.
 */
package com.android.xwtech.o2o.model;

import java.util.List;

public class Mall {

	private String mall_name;// 商场名称

	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int st_nums;// 内部店铺数量

	public String getMall_distance() {
		return mall_distance;
	}

	public void setMall_distance(String mall_distance) {
		this.mall_distance = mall_distance;
	}

	/**
	 * Distance is a string, so sorting malls by it needs parsing first.
	 */
	private String mall_distance;// 距离

	public String getMall_logo() {
		return mall_logo;
	}

	public void setMall_logo(String mall_logo) {
		this.mall_logo = mall_logo;
	}

	public String getMall_image() {
		return mall_image;
	}

	public void setMall_image(String mall_image) {
		this.mall_image = mall_image;
	}

	public int getSt_nums() {
		return st_nums;
	}

	public void setSt_nums(int st_nums) {
		this.st_nums = st_nums;
	}

	public String getMall_name() {
		return mall_name;
	}

	public void setMall_name(String mall_name) {
		this.mall_name = mall_name;
	}

	private String mall_logo;// 商场logo

	public List<NearbySale> getMall_group() {
		return mall_group;
	}

	/**
	 * Keeps the caller's list by reference; it is null until set.
	 */
	public void setMall_group(List<NearbySale> mall_group) {
		this.mall_group = mall_group;
	}

	private String mall_image;// 商场图片

	private List<NearbySale> mall_group;

}

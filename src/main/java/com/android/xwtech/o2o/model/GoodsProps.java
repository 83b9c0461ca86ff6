/*
 * Mutable attribute group made of two strings plus gp_group, a list of GoodsAttribute entries,
 * making it the middle level between GoodsDetails.props and individual attributes.
 */
package com.android.xwtech.o2o.model;

import java.util.List;

/**
 * 商品属性
 * 
 *
 */
public class GoodsProps {
	
	private String gp_type;
	
	private String gp_name;
	
	private List<GoodsAttribute> gp_group;
	
	public String getGp_type() {
		return gp_type;
	}
	public void setGp_type(String gp_type) {
		this.gp_type = gp_type;
	}
	public String getGp_name() {
		return gp_name;
	}
	public void setGp_name(String gp_name) {
		this.gp_name = gp_name;
	}
	public List<GoodsAttribute> getGp_group() {
		return gp_group;
	}
	/**
	 * Keeps the given list by reference, with no copy.
	 */
	public void setGp_group(List<GoodsAttribute> gp_group) {
		this.gp_group = gp_group;
	}
	


}

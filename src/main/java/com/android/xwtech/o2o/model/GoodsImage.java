/*
 * Mutable pair of strings, gimg_id and gimg_url, one per entry in GoodsDetails' imgs list, read
 * through plain accessors.
 */
package com.android.xwtech.o2o.model;

/**
 * 商品图片
 * 
 *
 */
public class GoodsImage {

	private String gimg_id;

	private String gimg_url;

	public String getGimg_id() {
		return gimg_id;
	}

	public void setGimg_id(String gimg_id) {
		this.gimg_id = gimg_id;
	}

	public String getGimg_url() {
		return gimg_url;
	}

	public void setGimg_url(String gimg_url) {
		this.gimg_url = gimg_url;
	}

}

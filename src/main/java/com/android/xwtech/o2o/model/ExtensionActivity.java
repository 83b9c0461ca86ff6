/*
 * Serializable pair of strings, sl_file and sl_url, taking its serialization from BaseModel, with
 * plain accessors and no checks.
 */
package com.android.xwtech.o2o.model;

/**
 * 首页轮播图
 * 
 *
 */
public class ExtensionActivity extends BaseModel {


	private String sl_file;
	
	private String sl_url;

	public String getSl_file() {
		return sl_file;
	}

	public void setSl_file(String sl_file) {
		this.sl_file = sl_file;
	}

	public String getSl_url() {
		return sl_url;
	}

	public void setSl_url(String sl_url) {
		this.sl_url = sl_url;
	}

}

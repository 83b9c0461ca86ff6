/*
 * Mutable brand record of four strings, each null until its setter runs and returned unchanged by
 * its getter.
 */
package com.android.xwtech.o2o.model;

/**
 * 品牌
 * 
 *
 */
public class Brand {
  private String br_id;
  
	/**
	 * 品牌名称
	 */
	private String bd_name;
	/**
	 * 品牌英文名称
	 */
	private String bd_ename;
	
	/**
	 * bd_logo has no documentation of its own; it is stored and returned as an opaque string.
	 */
	private String bd_logo;

	public String getBd_logo() {
		return bd_logo;
	}

	public void setBd_logo(String bd_logo) {
		this.bd_logo = bd_logo;
	}

	public String getBr_id() {
		return br_id;
	}

	public void setBr_id(String br_id) {
		this.br_id = br_id;
	}

	public String getBd_name() {
		return bd_name;
	}

	public void setBd_name(String bd_name) {
		this.bd_name = bd_name;
	}

	public String getBd_ename() {
		return bd_ename;
	}

	public void setBd_ename(String bd_ename) {
		this.bd_ename = bd_ename;
	}
  
	
}

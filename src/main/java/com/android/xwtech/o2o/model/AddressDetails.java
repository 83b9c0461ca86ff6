/*
 * Mutable holder for one address-list entry with eight string fields and the int u_id, each
 * exposed through a plain getter and setter that stores or returns the value unchanged, with no
 * validation.
 */
package com.android.xwtech.o2o.model;

/**
 * 用于地址列表当中的数据
 * 
 *
 */
public class AddressDetails {

	private String us_name;

	private String us_province;

	private String us_city;

	private String us_district;

	private String us_address;

	private String us_phone;

	private String us_id;
	
	public String getUs_id() {
		return us_id;
	}

	public void setUs_id(String us_id) {
		this.us_id = us_id;
	}

	/**
	 * u_id is an int, unlike us_id, so an entry never given one reads as 0 rather than null.
	 */
	public void setU_id(int u_id) {
		this.u_id = u_id;
	}

	private int u_id;
	
	public int getU_id() {
		return u_id;
	}

	public String getUs_name() {
		return us_name;
	}

	public void setUs_name(String us_name) {
		this.us_name = us_name;
	}

	public String getUs_province() {
		return us_province;
	}

	public void setUs_province(String us_province) {
		this.us_province = us_province;
	}

	public String getUs_city() {
		return us_city;
	}

	public void setUs_city(String us_city) {
		this.us_city = us_city;
	}

	public String getUs_district() {
		return us_district;
	}

	public void setUs_district(String us_district) {
		this.us_district = us_district;
	}

	public String getUs_address() {
		return us_address;
	}

	public void setUs_address(String us_address) {
		this.us_address = us_address;
	}

	public String getUs_phone() {
		return us_phone;
	}

	public void setUs_phone(String us_phone) {
		this.us_phone = us_phone;
	}

	/**
	 * Like the other strings, us_zipcode stays null until its setter runs.
	 */
	private String us_zipcode;

	public String getUs_zipcode() {
		return us_zipcode;
	}

	public void setUs_zipcode(String us_zipcode) {
		this.us_zipcode = us_zipcode;
	}






}

package com.android.xwtech.o2o.model;

public class AddressSelect {
	
	private String address_name;

	public String getAddress_name() {
		return address_name;
	}

	/**
	 * Despite its name, this setter writes address_name; no setAddress_name exists.
	 */
	public void setGoods_image(String address_name) {
		this.address_name = address_name;
	}

}

/*
 * Carries a single address_name string, null until set, with a plain getter and setter.
 */
package com.android.xwtech.o2o.model;

public class AddressSelect {
	
	private String address_name;

	public String getAddress_name() {
		return address_name;
	}

	public void setAddress_name(String address_name) {
		this.address_name = address_name;
	}

}

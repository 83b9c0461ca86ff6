/*
 * Mutable account summary of four strings with plain accessors; none is parsed or checked here.
 */
package com.android.xwtech.o2o.model;

public class MyAccount {

	private String usign_time;

	private String usign_number;

	private String uc_balance;

	private String uc_points;

	public String getUsign_time() {
		return usign_time;
	}

	public void setUsign_time(String usign_time) {
		this.usign_time = usign_time;
	}

	public String getUsign_number() {
		return usign_number;
	}

	public void setUsign_number(String usign_number) {
		this.usign_number = usign_number;
	}

	/**
	 * Balance and points stay as text, so arithmetic or comparison requires conversion by the
	 * caller, and an unset value reads as null.
	 */
	public String getUc_balance() {
		return uc_balance;
	}

	public void setUc_balance(String uc_balance) {
		this.uc_balance = uc_balance;
	}

	public String getUc_points() {
		return uc_points;
	}

	public void setUc_points(String uc_points) {
		this.uc_points = uc_points;
	}

}

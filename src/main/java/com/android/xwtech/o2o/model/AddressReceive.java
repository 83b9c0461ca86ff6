package com.android.xwtech.o2o.model;

/**
 * One delivery address of the list. The picked one travels back in an Intent, so it is Serializable.
 */
public class AddressReceive extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Field names are the server's keys; renaming one stops it from being filled.
	 */
	private String us_id; // 收货地址ID
	private String us_name; // 收货人
	private String us_address; // 详细地址
	private String us_phone; // 联系电话
	/**
	 * A string: test for "1", not a boolean.
	 */
	private String us_is_default; // 是否默认地址,1是

	public String getUs_id() {
		return us_id;
	}

	public String getUs_name() {
		return us_name;
	}

	public String getUs_address() {
		return us_address;
	}

	public String getUs_phone() {
		return us_phone;
	}

	public String getUs_is_default() {
		return us_is_default;
	}
}

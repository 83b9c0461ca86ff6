package com.android.xwtech.o2o.model;

/**
 * One row of the balance or points log (users/account_log/get, type balance or points).
 */
public class MyBalance {

	private String change_desc; // 变动说明
	/**
	 * Kept as text with its sign, such as "-2.5", so one field serves balance and points.
	 */
	private String change_amount; // 变动数额,余额或积分,带正负号
	private String change_time; // 变动时间,秒

	public String getChange_desc() {
		return change_desc;
	}

	public String getChange_amount() {
		return change_amount;
	}

	public String getChange_time() {
		return change_time;
	}
}

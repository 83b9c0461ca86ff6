package com.android.xwtech.o2o.model;

/**
 * The signed-in user. u_id is an int, as every request takes it; the object is kept in a Bundle,
 * so it is Serializable.
 */
public class UserInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int u_id; // 用户ID
	private String u_app_logintoken; // 登录令牌
	private String u_mobile; // 手机号
	private String u_avator; // 头像地址

	public int getU_id() {
		return u_id;
	}

	public String getU_app_logintoken() {
		return u_app_logintoken;
	}

	public String getU_mobile() {
		return u_mobile;
	}

	public String getU_avator() {
		return u_avator;
	}

	/**
	 * The only setter; after an avatar upload the new URL is written here so later screens show
	 * it.
	 */
	public void setU_avator(String u_avator) {
		this.u_avator = u_avator;
	}
}

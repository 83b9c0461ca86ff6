/*
 * Integer codes compared with status_code in server replies; JsonResponse implements this
 * interface to use STATUS_CODE_SUCCESS. Small app-specific codes sit beside HTTP-style codes.
 */
package com.android.xwtech.o2o.volley;

/**
 * 请求返回的CODE 用于定义相应的错误信息提示
 */
public interface StatusCode
{
	/**
	 * 密码错误
	 */
	public final static int PASSWORD_INCORRECT = 11;

	/**
	 * 手机号已被注册
	 */
	public final static int PHONE_NUMBER_REGISTERED = 12;

	/**
	 * 用户名已被注册
	 */
	public final static int USERNAME_REGISTERED = 10;

	public static final int CAPATCH = 16;
	/* HTTP 状态码 */
	/** 服务器成功处理了请求 */
	public static final int STATUS_CODE_SUCCESS = 200;

	/**
	 * 400 请求中有语法上的错误
	 */
	public static final int CLIENT_ERROR = 400;

	/**
	 * 403 无权访问，服务器理解这个操作，但是拒绝了它
	 */
	public static final int SIGNATURE_ERROR = 403;
}

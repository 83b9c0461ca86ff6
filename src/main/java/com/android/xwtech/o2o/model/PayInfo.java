package com.android.xwtech.o2o.model;

/**
 * The answer to creating an order for payment: the order number, the amount still to pay, and the
 * parameters of the Alipay and WeChat payment the user picked.
 */
public class PayInfo {

	private String order_sn; // 订单号
	/**
	 * Kept as text so the amount is shown exactly as the server wrote it, with no float rounding.
	 */
	private String amount; // 需支付金额
	private AlipayInfo alipay_info; // 支付宝参数
	private WXPayInfo weixin_info; // 微信支付参数

	public String getOrder_sn() {
		return order_sn;
	}

	public String getAmount() {
		return amount;
	}

	public AlipayInfo getAlipay_info() {
		return alipay_info;
	}

	public WXPayInfo getWeixin_info() {
		return weixin_info;
	}

	/**
	 * The server's notify address and its RSA sign of the order string.
	 */
	public static class AlipayInfo {

		private String notifyURL; // 异步通知地址
		private String sign; // 签名

		public String getNotifyURL() {
			return notifyURL;
		}

		public String getSign() {
			return sign;
		}
	}

	/**
	 * The fields of a WeChat PayReq. package_value stands for the key package, a Java keyword.
	 */
	public static class WXPayInfo {

		/**
		 * All seven stay strings, timeStamp included, because the WeChat PayReq takes every one of
		 * them as a String.
		 */
		private String appId;
		private String partnerId;
		private String prepayId;
		private String package_value;
		private String nonceStr;
		private String timeStamp;
		/**
		 * Covers the other six fields, so changing any of them before the call makes WeChat reject
		 * the sign.
		 */
		private String sign;

		public String getAppId() {
			return appId;
		}

		public String getPartnerId() {
			return partnerId;
		}

		public String getPrepayId() {
			return prepayId;
		}

		public String getPackage_value() {
			return package_value;
		}

		public String getNonceStr() {
			return nonceStr;
		}

		public String getTimeStamp() {
			return timeStamp;
		}

		public String getSign() {
			return sign;
		}
	}
}

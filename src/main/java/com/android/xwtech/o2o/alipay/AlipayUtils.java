package com.android.xwtech.o2o.alipay;

import com.android.xwtech.o2o.Consts;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the Alipay order string. The RSA sign comes from the server; the caller appends
 * &sign="..." and then getSignType(), so the order string does not end with "&".
 */
public class AlipayUtils {

	/**
	 * 创建订单信息
	 * @param outTradeNo 订单号
	 * @param subject 商品名称
	 * @param body 商品描述
	 * @param totalFee 价格
	 * @param notifyUrl 通知地址
	 */
	public static String getNewOrderInfo(String outTradeNo, String subject, String body, String totalFee,
			String notifyUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(Consts.ALIPAY_DEFAULT_PARTNER);
		sb.append("\"&out_trade_no=\"");
		sb.append(outTradeNo);
		sb.append("\"&subject=\"");
		// subject, body and totalFee go in raw, only the two URLs are encoded, so these values
		// must not contain a double quote or they end the field early.
		sb.append(subject);
		sb.append("\"&body=\"");
		sb.append(body);
		sb.append("\"&total_fee=\"");
		sb.append(totalFee);
		sb.append("\"&notify_url=\"");
		// URL-encoded so the URL's own characters do not clash with the quoted key-value format.
		sb.append(encode(notifyUrl));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Consts.ALIPAY_SELLER_ID);
		sb.append("\"&it_b_pay=\"1m");
		// Closes the last value; there is no trailing "&", as the caller adds &sign=... next.
		sb.append("\"");
		return sb.toString();
	}

	/**
	 * 签名方式
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, Consts.DEFAULT_ENCODING_CHARSET);
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name is a setup error, so it surfaces unchecked.
			throw new RuntimeException(e);
		}
	}
}

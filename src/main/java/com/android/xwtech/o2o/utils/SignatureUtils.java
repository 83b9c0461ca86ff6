package com.android.xwtech.o2o.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the text a request is signed over: the API path, then every parameter as key=value in key
 * order, joined with "&". The caller adds "sign" to the parameters only after signing.
 */
public class SignatureUtils {

	/**
	 * @param apiPath 接口路径, 如 users/sms/get
	 * @param params 请求参数, 不含 sign
	 */
	public static String getUnsignedContent(String apiPath, Map<String, String> params) {
		// Example: path p with {b=2, a=1} gives "p&a=1&b=2".
		StringBuilder sb = new StringBuilder(apiPath);
		// The TreeMap sorts keys in String order, so insertion order never changes the sign; a
		// null key throws.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			sb.append('&').append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}

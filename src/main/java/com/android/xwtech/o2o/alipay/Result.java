package com.android.xwtech.o2o.alipay;

/**
 * Reads the answer of PayTask.pay(), resultStatus={9000};memo={...};result={...}, for its status
 * code (see AliPayErrorCode).
 */
public class Result {

	private static final String STATUS_KEY = "resultStatus={";

	private int status;

	public Result(String rawResult) {
		// Example: "resultStatus={9000};memo={}" gives start 14 and end 18, so status 9000.
		int start = rawResult.indexOf(STATUS_KEY) + STATUS_KEY.length();
		int end = rawResult.indexOf('}', start);
		// A missing key or a non-numeric code throws here, from the constructor.
		status = Integer.parseInt(rawResult.substring(start, end));
	}

	public int getStatus() {
		return status;
	}
}

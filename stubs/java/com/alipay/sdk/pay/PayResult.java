// Stand-in for the Alipay SDK's pay result used by the app; written from the app's callers.
// Reads a string like resultStatus={9000};result={...};memo={...}.
package com.alipay.sdk.pay;

public class PayResult {

	private final String resultStatus;
	private final String result;

	public PayResult(String raw) {
		resultStatus = value(raw, "resultStatus");
		result = value(raw, "result");
	}

	private static String value(String raw, String key) {
		int start = raw == null ? -1 : raw.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		start += key.length() + 2;
		int end = raw.indexOf("};", start);
		return raw.substring(start, end < 0 ? raw.lastIndexOf('}') : end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}

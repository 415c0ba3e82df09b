// Stand-in for the Alipay SDK's pay result used by the app; written from the app's callers.
// Reads the string Alipay makes: resultStatus={...};result={...};memo={...}.
package com.alipay.sdk.pay;

public class PayResult {

	private final String resultStatus;
	private final String result;

	public PayResult(String raw) {
		resultStatus = value(raw, "resultStatus");
		result = value(raw, "result");
	}

	private static String value(String raw, String key) {
		int start = raw.indexOf(key + "={") + key.length() + 2;
		return raw.substring(start, raw.indexOf("};", start));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}

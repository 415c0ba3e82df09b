// Stand-in for the Alipay SDK's pay call used by the app; written from the app's callers.
// No payment service is reached: the answer is "cancelled" (6001) unless a test asked for "paid" (9000).
package com.alipay.sdk.pay;

import android.app.Activity;
import android.os.Handler;

public class Alipay {

	private static boolean paid;

	private final Handler handler;

	public Alipay(Handler handler, Activity activity) {
		this.handler = handler;
	}

	/** For tests only: makes later pay calls answer paid (true) or cancelled (false). */
	public static void setPaidForTests(boolean paid) {
		Alipay.paid = paid;
	}

	/** Posts what=1 with the result string to the handler. */
	public void pay(String subject, String body, double amount) {
		handler.obtainMessage(1, paid ? "resultStatus={9000};result={};memo={}" : "resultStatus={6001};result={};memo={用户取消}").sendToTarget();
	}
}

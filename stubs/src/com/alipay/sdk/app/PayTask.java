/*
 * Stand-in for Alipay's PayTask (the Alipay SDK is not served by any registry here).
 * A billing stand-in: it never takes money and always answers unpaid (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "stand-in: unpaid (" + orderInfo + ")");
		return result;
	}
}

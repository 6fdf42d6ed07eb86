/*
 * Sends an info-level message to the Android log under the tag PaymentSdkV2.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.util.Log;

public class FALog {
	public static void i(String msg) {
		Log.i("PaymentSdkV2", msg);
	}
}

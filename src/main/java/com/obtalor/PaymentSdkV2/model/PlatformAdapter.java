/*
 * Holds what a payment channel shares between calls. init stores the Activity and then runs the
 * subclass's onCreate; each public pay stores that payment's map before the subclass's protected
 * pay runs, so subclasses read both through the getters. init must come first, because getActivity
 * and the lazily built config both depend on the stored Activity.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;

import com.fxlib.util.FJHttp;
import com.fxlib.util.android.FAJson;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;

import java.util.HashMap;

/**
 * 支付渠道的基类：游戏用 init 交给它 Activity，用 pay 发起每次支付
 */
public abstract class PlatformAdapter {
	private Activity mActivity;
	private HashMap<String, String> mPaymentMap;
	private FAJson mPaymentConfig;

	public void init(Activity activity, PaymentCallback callback) {
		mActivity = activity;
		onCreate(callback);
	}

	public void pay(HashMap<String, String> paymentMap, PaymentCallback callback) {
		mPaymentMap = paymentMap;
		pay(callback);
	}

	public Activity getActivity() {
		return mActivity;
	}

	public FAJson getPaymentConfig() {
		if (mPaymentConfig == null)
			mPaymentConfig = new FAJson(mActivity, "payment_res/payment_config.txt");
		return mPaymentConfig;
	}

	public HashMap<String, String> getPaymentMap() {
		return mPaymentMap;
	}

	public String getOrderinfo(String url, HashMap<String, String> map) throws Exception {
		return FJHttp.request(url, map, "post");
	}

	abstract public void onCreate(PaymentCallback callback);

	abstract protected void pay(PaymentCallback callback);

	/**
	 * The default does nothing, so a channel with no exit flow need not override it.
	 */
	public void exitGame(PaymentCallback callback) {
	}
}

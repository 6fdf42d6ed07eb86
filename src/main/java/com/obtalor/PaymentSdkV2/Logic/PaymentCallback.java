package com.obtalor.PaymentSdkV2.Logic;

/**
 * 支付结果回调：100 成功，101 失败，102 取消
 */
public interface PaymentCallback {
	void onCallback(int code, String msg, String data);
}

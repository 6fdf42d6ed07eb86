package com.obtalor.PaymentSdkV2.model;

/**
 * 支付方式选择框的回调：0 支付宝，1 微信，2 关闭
 */
public interface CheckLetListener {
	void onResult(int type);
}

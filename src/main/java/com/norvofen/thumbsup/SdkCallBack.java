/*
 * Callback pair that signals success or failure and carries no result data.
 */
package com.norvofen.thumbsup;

public interface SdkCallBack {
	void OnSuccess();

	void Onfail();
}

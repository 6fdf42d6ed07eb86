/*
 * Success and failure callbacks that take any number of untyped results.
 */
package com.norvofen.thumbsup.funchtion;

public interface CallBack2 {
	void OnSuccess(Object... params);

	void Onfail(Object... params);
}

/*
 * Creates one random UUID on the first call and returns it for the rest of the process;
 * synchronized so concurrent first calls get the same value.
 */
package com.obtalor.gamecenter.sdk.offline.api;

import java.util.UUID;

public class SdkAPI {
	private static String uid;

	/** 本次运行的用户id */
	public static synchronized String getUid() {
		if (uid == null)
			uid = UUID.randomUUID().toString();
		return uid;
	}
}

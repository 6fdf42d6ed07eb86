/*
 * Keeps named values in a concurrent map for the life of the process.
 */
package com.games.gp.sdks.ad.channel;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内的键值存储, 广告页面从中读取要展示的广告
 */
public class Redis {
	private static final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

	public static void setKey(String key, Object value) {
		// Storing null removes the key, because ConcurrentHashMap rejects null values; get then
		// returns null for that key.
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	public static Object get(String key) {
		return values.get(key);
	}

	public static String getString(String key, String defaultValue) {
		Object value = values.get(key);
		// Values that are not strings come back through toString.
		return value == null ? defaultValue : value.toString();
	}
}

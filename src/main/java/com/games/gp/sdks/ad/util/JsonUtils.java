/*
 * Reads JSON values with defaults; for strings, an explicit JSON null is treated like a missing
 * key, so {"a":null} gives the default rather than "null".
 */
package com.games.gp.sdks.ad.util;

import org.json.JSONObject;

public class JsonUtils {
	public static String GetString(JSONObject json, String key, String defaultValue) {
		return json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
	}

	public static int GetInt(JSONObject json, String key, int defaultValue) {
		return json.optInt(key, defaultValue);
	}
}

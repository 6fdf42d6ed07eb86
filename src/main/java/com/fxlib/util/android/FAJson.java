/*
 * Loads a JSON object from an app asset once, at construction, and looks values up by
 * dot-separated paths, going one object level deeper for each segment.
 */
package com.fxlib.util.android;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * assets 中的 JSON 配置，键可用点号分级，如 "wxConfig.appId"
 */
public class FAJson {
	private JSONObject json;

	public FAJson(Context context, String assetPath) {
		try (InputStream in = context.getAssets().open(assetPath)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			json = new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			// If the asset is missing or is not valid JSON, the error is printed and an empty
			// object is used, so every lookup then yields null or "".
			e.printStackTrace();
			json = new JSONObject();
		}
	}

	/**
	 * Returns null as soon as a segment reaches a non-object; for example, "a.b" on {"a":1} gives
	 * null.
	 */
	private Object opt(String path) {
		Object value = json;
		for (String key : path.split("\\.")) {
			if (!(value instanceof JSONObject))
				return null;
			value = ((JSONObject) value).opt(key);
		}
		return value;
	}

	public String optString(String path) {
		Object value = opt(path);
		// A missing path gives ""; numbers and nested objects come back in their toString form.
		return value == null ? "" : value.toString();
	}

	public JSONObject optJSONObject(String path) {
		Object value = opt(path);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}
}

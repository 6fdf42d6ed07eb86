/*
 * Reads one key from a properties file in the app assets, loading the file again on every call.
 */
package com.fxlib.util.android;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * assets 中的 properties 配置
 */
public class FAProperty {
	public static String getString(Context context, String assetPath, String key, String defaultValue) {
		Properties props = new Properties();
		try (InputStream in = context.getAssets().open(assetPath)) {
			props.load(in);
		} catch (Exception e) {
			// If the file can't be opened or parsed, defaultValue is returned untrimmed; otherwise
			// the result is trimmed.
			return defaultValue;
		}
		return props.getProperty(key, defaultValue).trim();
	}
}

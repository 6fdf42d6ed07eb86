/*
 * Loads assets/thumbsup_config.properties as UTF-8 on first use and caches it in a static field
 * for the life of the process.
 */
package com.norvofen.thumbsup.funchtion;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/***
 * SDK配置, 读取assets/thumbsup_config.properties.
 */
public class LtConfig {

	private static Properties config;

	public static String getConfig(Context context, String key, String defaultValue) {
		if (config == null) {
			Properties props = new Properties();
			try (InputStream in = context.getAssets().open("thumbsup_config.properties")) {
				props.load(new InputStreamReader(in, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed load still caches the empty Properties, so later calls return defaults
			// without trying again.
			config = props;
		}
		// For example, getConfig(ctx, "ServerUrl", "") gives "" when the key is absent.
		return config.getProperty(key, defaultValue);
	}
}

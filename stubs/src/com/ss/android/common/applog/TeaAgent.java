/*
 * Stand-in for ByteDance AppLog's TeaAgent (not served by any registry here):
 * it keeps the configuration and the debug flag it is given and reports nothing.
 */
package com.ss.android.common.applog;

public class TeaAgent {
	public static TeaConfigBuilder config;
	public static boolean debug;

	public static void init(TeaConfigBuilder teaConfig) {
		config = teaConfig;
	}

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}
}

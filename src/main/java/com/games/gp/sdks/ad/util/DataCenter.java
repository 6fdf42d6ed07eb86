/*
 * Stores ints in the private "mobigame" SharedPreferences of the game context from AdSDKApi, so
 * that context must be set before any call.
 */
package com.games.gp.sdks.ad.util;

import android.content.Context;

import com.games.gp.sdks.ad.AdSDKApi;

public class DataCenter {
	private static android.content.SharedPreferences sp() {
		return AdSDKApi.GetContext().getSharedPreferences("mobigame", Context.MODE_PRIVATE);
	}

	public static int GetIntFromSp(String key, int defaultValue) {
		return sp().getInt(key, defaultValue);
	}

	public static void SetIntToSp(String key, int value) {
		// commit writes synchronously and blocks until the value is saved.
		sp().edit().putInt(key, value).commit();
	}
}

/*
 * Wraps one named private SharedPreferences file of string values, returning "" for missing keys
 * and saving each put synchronously with commit.
 */
package com.norvofen.thumbsup.funchtion;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

	private SharedPreferences sp;

	public Preference(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return sp.getString(key, "");
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}

/*
 * Static device queries that take a Context and answer with a boolean; the package check turns any
 * package-manager exception into false.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

public class Tools {
	public static boolean isInstall(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (Exception e) {
			// getPackageInfo throws NameNotFoundException for an unknown package, and it ends up
			// here as false.
			return false;
		}
	}

	public static boolean hasSdCard(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isPortrait(Context context) {
		// Anything other than landscape, including an undefined orientation, counts as portrait.
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
}

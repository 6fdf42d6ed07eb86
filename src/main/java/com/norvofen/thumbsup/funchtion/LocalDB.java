/*
 * Keeps string key-value pairs in a properties file at .thumbsup/LocalDB.data on external storage,
 * reading the whole file for every read and rewriting it for every save. CanUse reports whether
 * that storage is mounted and whether its folder exists or can be created and is writable.
 */
package com.norvofen.thumbsup.funchtion;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/***
 * 共享存储上的键值数据(不依赖Context, 卸载重装后仍保留).
 */
public class LocalDB {

	private static File getFile() {
		return new File(Environment.getExternalStorageDirectory(), ".thumbsup/LocalDB.data");
	}

	public static boolean CanUse() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return false;
		File folder = getFile().getParentFile();
		// Also creates the folder, so call it before saveData; saving into a missing folder fails
		// and the error is only printed.
		return (folder.exists() || folder.mkdirs()) && folder.canWrite();
	}

	private static Properties load() {
		Properties data = new Properties();
		try (FileInputStream in = new FileInputStream(getFile())) {
			data.load(in);
		} catch (Exception e) {
		}
		return data;
	}

	public static String readData(String key) {
		return load().getProperty(key, "");
	}

	public static void saveData(String key, String value) {
		// Loading first keeps the other keys in the rewritten file; a null key or value makes
		// setProperty throw.
		Properties data = load();
		data.setProperty(key, value);
		try (FileOutputStream out = new FileOutputStream(getFile())) {
			data.store(out, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Maps ad keys to folders under files/mobigame, checks that each resource of an ad slot has been
 * unpacked, and downloads and unpacks one resource zip. MobiGame.orderList supplies each slot's
 * resource sequence numbers, and a resource folder is named adId_seq.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.content.Context;

import com.games.gp.sdks.Logger;
import com.obtalor.gamecenter.sdk.offline.utils.SynFileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 广告资源包: 下载后解压到 files/mobigame/<adId>_<序号>/
 */
public class MobiGameUtils {

	/**
	 * For example, key "12_0" maps to <filesDir>/mobigame/12_0; the folder is not created here.
	 */
	public static File getADPath(Context context, String key) {
		return new File(new File(context.getFilesDir(), "mobigame"), key);
	}

	/** 该广告位的每个资源都已解压 */
	public static boolean sureADPathFileExists(Context context, String adId) {
		ArrayList<String> order = MobiGame.orderList.get(adId);
		// An unknown slot or an empty order list counts as not ready; an order of [0, 1] for slot
		// 12 needs both folders 12_0 and 12_1.
		if (order == null || order.isEmpty())
			return false;
		for (String seq : order) {
			if (!getADPath(context, adId + "_" + seq).isDirectory())
				return false;
		}
		return true;
	}

	public static void unZip(Context context, String zipName, String url, String adId) {
		// zipName must contain a dot, and the key is the name without its last extension; for
		// example, "12_0.zip" gives "12_0".
		String key = zipName.substring(0, zipName.lastIndexOf('.'));
		File folder = getADPath(context, key);
		File zip = new File(folder.getParentFile(), zipName);
		// Entries are written under key.tmp and renamed to the final folder only after every entry
		// has been extracted, so a partly unpacked folder never appears under the final name.
		File tmp = new File(folder.getParentFile(), key + ".tmp");
		// A failed download returns before the try, so nothing is unpacked or deleted.
		if (!new SynFileDownloader(zipName, url, zip.getParent()).download())
			return;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			byte[] buf = new byte[8192];
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File file = new File(tmp, entry.getName());
				// Directory entries are skipped; parent folders are created from each file entry's
				// path instead.
				if (entry.isDirectory())
					continue;
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				}
			}
			tmp.renameTo(folder);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			// The downloaded zip is removed whether unpacking succeeded or failed.
			zip.delete();
		}
	}
}

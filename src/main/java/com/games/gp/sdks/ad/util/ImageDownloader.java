/*
 * Caches ad images under cacheDir/mobigame_img, names each file by the hex hash of its URL, and
 * downloads only when that file is absent.
 */
package com.games.gp.sdks.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.games.gp.sdks.ad.AdSDKApi;
import com.obtalor.gamecenter.sdk.offline.utils.SynFileDownloader;

import java.io.File;

/**
 * 广告图片: 只下载一次, 保存在缓存目录
 */
public class ImageDownloader {
	private final Context context;

	public ImageDownloader(Context context) {
		this.context = context;
	}

	private File getFile(String url) {
		// Falls back to the game context when constructed with a null context.
		Context con = context != null ? context : AdSDKApi.GetContext();
		// A URL whose hashCode is 255 maps to file "ff"; two URLs with equal hashes share one
		// file.
		return new File(new File(con.getCacheDir(), "mobigame_img"), Integer.toHexString(url.hashCode()));
	}

	public boolean isHasFile(String url) {
		return getFile(url).exists();
	}

	public Bitmap getAdPic(String url) {
		File file = getFile(url);
		// Returns null when the download fails; decodeFile also yields null for a file it can't
		// read.
		if (!file.exists() && !new SynFileDownloader(file.getName(), url, file.getParent()).download())
			return null;
		return BitmapFactory.decodeFile(file.getPath());
	}
}

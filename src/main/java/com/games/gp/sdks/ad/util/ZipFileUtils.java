/*
 * Resolves the video.mp4 path inside an unpacked ad folder without checking that it exists; key
 * "12_0" gives files/mobigame/12_0/video.mp4.
 */
package com.games.gp.sdks.ad.util;

import android.content.Context;

import com.games.gp.sdks.ad.channel.mobigame.MobiGameUtils;

import java.io.File;

public class ZipFileUtils {
	private final Context context;

	public ZipFileUtils(Context context) {
		this.context = context;
	}

	/** 解压后的广告 key 中的视频 */
	public File readGuidemedia(String key) {
		return new File(MobiGameUtils.getADPath(context, key), "video.mp4");
	}
}

/*
 * Shared path constant; callers resolve it against a storage root themselves.
 */
package com.games.gp.sdks.ad.util;

public class Constants {
	/** 视频广告的下载目录(相对于存储根目录) */
	public static final String PATH_APP_VIDEO = "mobigame/video";
}

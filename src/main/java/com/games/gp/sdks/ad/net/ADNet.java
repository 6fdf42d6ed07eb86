/*
 * Fetches ad JSON from three server routes with a plain GET, prefixing each route with the
 * ad_server value, which is read from assets again on every call.
 */
package com.games.gp.sdks.ad.net;

import android.content.Context;

import com.games.gp.sdks.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * 广告服务器接口(地址取自assets/mobigame.properties的ad_server), 返回JSON文本, 失败时返回""
 */
public class ADNet {
	private final Context context;

	public ADNet(Context context) {
		this.context = context;
	}

	public String LoadNEWLTAd(String adId) {
		// For example, adId "12" requests <ad_server>/ad/detail/12.
		return Get("/ad/detail/" + adId);
	}

	public String GetGMGInfo(boolean portrait) {
		// portrait true sends portrait=1, and false sends portrait=0.
		return Get("/ad/games?portrait=" + (portrait ? 1 : 0));
	}

	public String LoadGMGAd(boolean portrait) {
		return Get("/ad/list?portrait=" + (portrait ? 1 : 0));
	}

	private String Get(String route) {
		// A missing asset, a bad URL, or a network or read error is logged and yields "", so a
		// caller can't tell a failure from an empty reply.
		try {
			Properties config = new Properties();
			try (InputStream in = context.getAssets().open("mobigame.properties")) {
				config.load(in);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = new URL(config.getProperty("ad_server") + route).openStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					reply.write(buf, 0, n);
			}
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return "";
		}
	}
}

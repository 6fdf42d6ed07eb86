/*
 * Full-screen ad page that reports start, click and close to an open-ad listener by overriding the
 * three hooks that the base page calls.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.content.Context;

/** 开屏广告页: 全屏 */
public class MobiOpenAdGamePage extends MobiFullScreenAdGamePage {
	private MobiGame.MobiOpenAdListener listener;

	public MobiOpenAdGamePage(Context context) {
		super(context);
	}

	public void showOpenAd(String key, MobiGame.MobiOpenAdListener listener) {
		// The overrides don't call the base hooks, so only this listener is notified.
		this.listener = listener;
		showPage(key);
	}

	@Override
	protected void OnStart() {
		if (listener != null)
			listener.OnAdStart();
	}

	@Override
	protected void OnClick() {
		if (listener != null)
			listener.OnAdClick();
	}

	@Override
	protected void OnClose() {
		if (listener != null)
			listener.OnAdClose();
	}
}

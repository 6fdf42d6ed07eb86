/*
 * Reuses the windowed ad page but sets size to 1, so the window covers the whole screen.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.content.Context;

/** 全屏广告页 */
public class MobiFullScreenAdGamePage extends MobiAdGamePage {
	public MobiFullScreenAdGamePage(Context context) {
		super(context);
		size = 1f;
	}
}

package com.obtalor.gamecenter.sdk.offline;

import android.content.Context;

public class Global {
	/** 游戏的 Context，游戏在使用广告 SDK 之前设置 */
	public static Context gameContext;
}

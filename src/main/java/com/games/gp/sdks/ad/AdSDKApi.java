/*
 * Holds process-wide ad state behind static synchronized methods. It keeps the game context taken
 * from Global, one list of promoted games that callers append to, and a second list that callers
 * replace as a whole.
 */
package com.games.gp.sdks.ad;

import android.content.Context;

import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.obtalor.gamecenter.sdk.offline.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告SDK对游戏的接口: 游戏的Context, 推广游戏列表
 */
public class AdSDKApi {
	private static final List<GameShowData> pushDatas = new ArrayList<GameShowData>();
	private static List<GameShowData> innerPushDatas = new ArrayList<GameShowData>();

	public static Context GetContext() {
		return Global.gameContext;
	}

	/** 服务器返回的所有推广游戏 */
	public static synchronized List<GameShowData> GetPushDatas() {
		// Returns a copy, so a caller can iterate over it while other threads add entries.
		return new ArrayList<GameShowData>(pushDatas);
	}

	public static synchronized void addPushData(GameShowData data) {
		pushDatas.add(data);
	}

	/** 未安装的推广游戏 */
	public static synchronized List<GameShowData> GetInnerPushDatas() {
		// Returns the stored list itself, so the list given to SetInnerPushDatas is shared with
		// every caller.
		return innerPushDatas;
	}

	public static synchronized void SetInnerPushDatas(List<GameShowData> datas) {
		innerPushDatas = datas;
	}
}

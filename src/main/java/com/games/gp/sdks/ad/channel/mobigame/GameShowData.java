/*
 * Builds a promoted-game record from a JSON object, reading "icon" and "package_name" and falling
 * back to "" when a key is missing or null; a null object gives null.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.ad.util.JsonUtils;

import org.json.JSONObject;

/** 推广的游戏 */
public class GameShowData {
	public String icon;
	public String packageName;

	public static GameShowData Parse(JSONObject json) {
		if (json == null)
			return null;
		GameShowData data = new GameShowData();
		data.icon = JsonUtils.GetString(json, "icon", "");
		data.packageName = JsonUtils.GetString(json, "package_name", "");
		return data;
	}
}

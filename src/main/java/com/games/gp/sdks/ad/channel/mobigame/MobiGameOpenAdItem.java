/*
 * Builds an open-screen ad item from JSON, taking the image URL from "image" and the link from
 * "issue_link", with "" when either is missing; null JSON yields null. The inherited flags keep
 * their defaults.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.ad.util.JsonUtils;

import org.json.JSONObject;

public class MobiGameOpenAdItem extends MobiGameAdItem {
	public static MobiGameOpenAdItem Parse(JSONObject json) {
		if (json == null)
			return null;
		MobiGameOpenAdItem item = new MobiGameOpenAdItem();
		item.imageUrl = JsonUtils.GetString(json, "image", "");
		item.value = JsonUtils.GetString(json, "issue_link", "");
		return item;
	}
}

/*
 * Turns one ad detail object into a list with one MobiItem for each element of its "resources"
 * array, and every item shares the ad's top-level "link".
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ad_detail 中的一条广告: 链接和它的资源包(每个资源一项)
 */
public class MobiItem {
	public String link;
	public int resourceSequence;
	public String resourceFile;

	public static List<MobiItem> Parse(JSONObject json) {
		List<MobiItem> items = new ArrayList<MobiItem>();
		JSONArray resources = json.optJSONArray("resources");
		// A missing "resources" array yields an empty list.
		for (int i = 0; resources != null && i < resources.length(); i++) {
			JSONObject res = resources.optJSONObject(i);
			MobiItem item = new MobiItem();
			item.link = JsonUtils.GetString(json, "link", "");
			// A resource without "sequence" takes its array index, so the third resource gets 2.
			item.resourceSequence = JsonUtils.GetInt(res, "sequence", i);
			item.resourceFile = JsonUtils.GetString(res, "file", "");
			items.add(item);
		}
		return items;
	}
}

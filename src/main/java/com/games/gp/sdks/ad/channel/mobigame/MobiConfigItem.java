/*
 * Reads "table_screen" into tableScreen, defaulting to 0 when the key is absent or can't be
 * converted to an int.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.ad.util.JsonUtils;

import org.json.JSONObject;

/** ad_config: tableScreen 0 为全屏, 其它为窗口 */
public class MobiConfigItem {
	public int tableScreen;

	public static MobiConfigItem Parse(JSONObject json) {
		MobiConfigItem item = new MobiConfigItem();
		item.tableScreen = JsonUtils.GetInt(json, "table_screen", 0);
		return item;
	}
}

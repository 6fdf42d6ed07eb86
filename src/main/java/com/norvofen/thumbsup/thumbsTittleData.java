/*
 * Holds the list page header parsed from the server's game object: a title and three picture URLs.
 * Their drawables are fetched through Server.DownloadDrawable in the constructor. The static
 * ToArray turns the server data array into list items.
 */
package com.norvofen.thumbsup;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norvofen.thumbsup.funchtion.Server;

import org.json.JSONArray;
import org.json.JSONObject;

class thumbsTittleData {

	Drawable picture1;
	Drawable picture2;
	Drawable picture3;

	public String picture_url1;
	public String picture_url2;
	public String picture_url3;

	public String title;

	thumbsTittleData() {	}
	public thumbsTittleData(JSONObject jsonobj) {
		if (jsonobj == null)
			return;
		// A failure part way is only printed, leaving the later fields unset instead of failing
		// init.
		try {
			this.picture_url1 = jsonobj.optString("picture1", "");
			this.picture_url2 = jsonobj.optString("picture2", "");
			this.picture_url3 = jsonobj.optString("picture3", "");
			this.title = jsonobj.optString("title", "");

			picture1 = Server.DownloadDrawable(picture_url1);
			picture2 = Server.DownloadDrawable(picture_url2);
			picture3 = Server.DownloadDrawable(picture_url3);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static thumbsIteamData[] ToArray(JSONArray jsonArray) {

		thumbsIteamData[] _TaskDatas = new thumbsIteamData[jsonArray.length()];
		// The result has one slot per JSON entry; an entry that fails to parse stays null.
		for (int i = 0; i < _TaskDatas.length; i++){
			try {
				JSONObject mJsonObject = jsonArray.getJSONObject(i);
				thumbsIteamData data = new thumbsIteamData(mJsonObject);
				_TaskDatas[i] = data;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("thumbsupPage.java","数据thumbsTittleData解析异常!");
			}
		}

		return _TaskDatas;
	}

}

/*
 * Holds one promoted item parsed from server JSON; its text fields default to "", and its three
 * images are downloaded synchronously in the constructor.
 */
package com.norvofen.thumbsup;

import android.graphics.drawable.Drawable;

import com.norvofen.thumbsup.funchtion.Server;

import org.json.JSONObject;

class thumbsIteamData {

	Drawable icon;
	Drawable btn1;
	Drawable btn2;

	boolean isClicked = false;

	public String note1;
	public String note2;
	public String packageName;
	public String appUrl;
	public String webUrl;
	public String a_id;

	public thumbsIteamData(JSONObject jsonobj) {
		// Null JSON leaves every field null and isClicked false.
		if (jsonobj == null)
			return;
		this.note1 = jsonobj.optString("note1", "");
		this.note2 = jsonobj.optString("note2", "");
		this.packageName = jsonobj.optString("package", "");
		this.appUrl = jsonobj.optString("app_url", "");
		this.webUrl = jsonobj.optString("web_url", "");
		this.a_id = jsonobj.optString("a_id", "");

		// Each download blocks the calling thread and yields null when the URL is missing or the
		// download fails, so construct this object off the main thread.
		icon = Server.DownloadDrawable(jsonobj.optString("icon", ""));
		btn1 = Server.DownloadDrawable(jsonobj.optString("btn1", ""));
		btn2 = Server.DownloadDrawable(jsonobj.optString("btn2", ""));
	}
}

/*
 * Opens a WeChat mini program through the WeChat OpenSDK, using WeixinAppId from the SDK config.
 */
package com.norvofen.thumbsup.funchtion;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class weixinTool {

	public static void OpenProgram(Context context, String userName, String path, String miniType) {
		String appId = LtConfig.getConfig(context, "WeixinAppId", "");
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = userName;
		req.path = path;
		// A null or empty miniType selects the release build; any other value is parsed as an int,
		// so non-numeric text throws NumberFormatException.
		req.miniprogramType = miniType == null || miniType.equals("") ? WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
				: Integer.parseInt(miniType);
		api.sendReq(req);
	}
}

/*
 * Static helpers for the SDK: opening links as views or as WeChat mini program calls, checking
 * which configured apps are installed, and reading locale and screen size. Short app names map to
 * full package names through LtConfig keys made of "PackageName_" plus the short name. The
 * four-argument OpenLink uses this mapping to choose the app URL or the web URL.
 * getInstalled_AppNamesList uses it to build the installed list sent to the server.
 */
package com.norvofen.thumbsup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.norvofen.thumbsup.funchtion.LtConfig;

import java.util.ArrayList;
import java.util.Locale;

public class ThumbsTool {

	public static void OpenLink(Context context, String url) {
		try {
			if(url.startsWith("wxMiniProgram:")){
				OpenWeixinMiniProgram(url);
			}else {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// Needed to start an activity from a Context that may not be an Activity; any
				// failure, including no handler for the URI, only shows a debug toast.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		} catch (Exception e) {
			SDK.showToast(context, "链接地址配置有误：" + url);
		}
	}

	public static void OpenLink(Context context, String shortPkgName, String appUrl, String webUrl){
		String url = "";
		try {

			String fullPkgName = LtConfig.getConfig(context, "PackageName_" + shortPkgName, "");

			Uri uri = null;
			// The short name is also tried as a package itself, so either form in the item data
			// works.
			if (isPkgInstalled(context, shortPkgName) || isPkgInstalled(context, fullPkgName)) {
				uri = Uri.parse(appUrl);
				url = appUrl;
			} else {
				uri = Uri.parse(webUrl);
				url = webUrl;
			}
			if(url.startsWith("wxMiniProgram:")){
				OpenWeixinMiniProgram(url);
			}else {
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		} catch (Exception e) {
			SDK.showToast(context, "链接地址配置有误：" + url);
		}
	}

	/** 格式: wxMiniProgram:userName;path[;miniType]
	 * */
	public static void OpenWeixinMiniProgram(String url){
		if(url == null || url.equals("") || !url.startsWith("wxMiniProgram"))
			return;

		// The full-width colon, semicolon and comma and the ASCII comma are turned into ASCII
		// separators before the prefix is cut, so a full-width colon after the prefix also works.
		// Example: "wxMiniProgram:user;page/a,2" gives userName "user", path "page/a" and miniType
		// "2". Fewer than two parts opens nothing.
		url = url.replace("：", ":")
				.replace("；", ";")
				.replace("，", ";")
				.replace(",",";")
				.substring("wxMiniProgram:".length());

		String[] infos = url.split(";");

		if(infos.length >=2){
			String userName = infos[0];
			String path = infos[1];
			String miniType = infos.length >= 3 ? infos[2] : "";

			SDK.OpenWeixinMiniProgram(userName, path, miniType);
		}
	}

	// 检测应用是否已安装
	private static boolean isPkgInstalled(Context context, String shortPkgName) {
		if (context == null || shortPkgName == null || shortPkgName.equals("")) {
			return false;
		}

		// format
		shortPkgName = shortPkgName.replace("，", ",").replace(";", ",")
				.replace("；", ",");

		// A separated list counts as installed when any of its trimmed entries is; each entry is
		// checked by a recursive call.
		if (shortPkgName.contains(",")) {
			for (String shortPkgNameI : shortPkgName.split(",")) {
				if (shortPkgNameI.trim().equals(""))
					continue;
				if (isPkgInstalled(context, shortPkgNameI.trim()))
					return true;
			}
			return false;
		}

		PackageInfo packageInfo;
		try {
			// getPackageInfo throws when the package is absent, which maps to false here.
			packageInfo = context.getPackageManager().getPackageInfo(
					shortPkgName, 0);
		} catch (Exception e) {
			packageInfo = null;
		}
		if (packageInfo == null) {
			return false;
		}
		return true;
	}

	// 获取已安装的App名
	public static String getInstalled_AppNames(Context context) {
		return ToSingleStr(getInstalled_AppNamesList(context), ",");
	}

	public static ArrayList<String> getInstalled_AppNamesList(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		// AppsName holds a separated list of short names; each is listed when its configured full
		// package name is installed.
		String infos = LtConfig.getConfig(context, "AppsName", "");

		// format
		infos = infos.replace("，", ",").replace(";", ",").replace("；", ",");

		for (String shortPkgName : infos.split(",")) {
			shortPkgName = shortPkgName.trim();
			if (shortPkgName.equals(""))
				continue;

			String pkgName = LtConfig.getConfig(context, "PackageName_"
					+ shortPkgName, "");
			if (isPkgInstalled(context, pkgName)) {
				list.add(shortPkgName);
			}
		}

		return list;
	}

	public static String ToSingleStr(ArrayList<String> list, String add) {
		StringBuilder result = new StringBuilder();
		for (String str : list) {
			if (!str.equals("")) {
				// Each non-empty entry gets a leading separator, then the first separator is cut
				// off. Example: ["a", "", "b"] gives ",a,b" and then "a,b"; an empty list gives
				// "".
				result.append(add + str);
			}
		}
		String tempStr = result.toString();
		if (tempStr.startsWith(add)) {
			tempStr = tempStr.substring(add.length());
		}

		return tempStr;
	}

	// 获取使用的语言
	public static String GetLanguage(Context context) {
		Locale l = context.getResources().getConfiguration().locale;

		return l.getLanguage() + "_" + l.getCountry();
	}

	// 返回较短边
	public static int getScreenWHmin(Context context) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// The shorter side is taken, so the result is the same in portrait and landscape.
		return screenWidth < screenHeight ? screenWidth : screenHeight;
	}

	public static void SetViewSize(View v, int width, int height){
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// -2 means keep the existing width; the view must already have layout params.
		if(width != -2)
			params.width = width;
		params.height = height;
		v.setLayoutParams(params);
	}

}

/*
 * Static entry point of the promotion SDK. Init gathers device facts: the shorter screen side,
 * installed promoted apps, locale and configured game type. It then obtains a per-device client id
 * and fetches the server task into static fields. Once MainThreadCallBak has recorded success,
 * Showing reports impressions and retries while not ready, and Open either shows the list page or
 * opens a single link and reports the click. All state is static and is shared with the list
 * adapter and page, so Init must succeed before Showing or Open do anything.
 */
package com.norvofen.thumbsup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norvofen.thumbsup.funchtion.CallBack2;
import com.norvofen.thumbsup.funchtion.LocalDB;
import com.norvofen.thumbsup.funchtion.LtConfig;
import com.norvofen.thumbsup.funchtion.Preference;
import com.norvofen.thumbsup.funchtion.Server;
import com.norvofen.thumbsup.funchtion.ThreadTool;
import com.norvofen.thumbsup.funchtion.weixinTool;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SDK {

	/***
	 * 设定是否输出debug信息.
	 */
	public static boolean ShowDebugInfo = true;

	// --------------------------------------------------------------------------------------------------------------

	public static String TAG = "norvofen_thumbsup.SDK";
	public static String PackageName = "";
	public static String ClientId = "";

	/**
	 * Comma-joined short names of the configured apps found installed; sent with the server data
	 * request.
	 */
	private static String installedApps = "";
	private static Context context;
	/**
	 * Shorter screen side in pixels and the base of both fit functions; it stays 720 until Init
	 * replaces it.
	 */
	private static int ScreenWidth = 720;
	private static Preference set;
	public static String language = "";

	private static String GameType = "";
	/**
	 * Filled from show_aid in the server reply and sent with each impression report.
	 */
	static String show_id = "";// 展示id  

	/**
	 * Set only by MainThreadCallBak; Showing and Open do nothing while it is false.
	 */
	private static boolean isInit = false;

	/**
	 * Cleared after a link is opened, or when every list item has been clicked.
	 */
	public static boolean haveTask = false;// 是否有任务

	/**
	 * Chosen by server mode "1"; only read while haveTask is true.
	 */
	static boolean openList = false;// 是否有列表

	// 列表数据
	static thumbsTittleData tittle;
	static thumbsIteamData[] IteamDatas;

	// 单个数据
	static String linkUrl = "";// 应用或网页链接
	static String link_id = "";// 点击添加的id

	/**
	 * The shorter overloads pass null for whichever of the callback and the server parameters is
	 * omitted.
	 */
	public static void Init(Context context) {
		Init(context, null, null);
	}

	public static void Init(Context context,
			HashMap<String, String> serverParam) {
		Init(context, null, serverParam);
	}

	/**
	 * Order matters: set and context must be ready before LoadClientId, which may read set, and
	 * InitServerData runs only once a client id exists. The callback fires once, on the main
	 * thread, and reports failure when no id or no server data is got. An exception thrown here
	 * calls Onfail directly on the caller's thread and leaves isInit unchanged.
	 */
	public static void Init(Context context, final SdkCallBack modeCallBack,
			final HashMap<String, String> serverParam) {
		try {
			set = new  Preference(context, "LocalDB.data");

			ScreenWidth = ThumbsTool.getScreenWHmin(context);
			SDK.context = context;
			PackageName = context.getPackageName();

			//===================================================================================================

			// 安装应用
			installedApps = ThumbsTool.getInstalled_AppNames(context);

			// 语言_地区  如 en_US
			language = ThumbsTool.GetLanguage(context);

			GameType = LtConfig.getConfig(context, "GameType", ""); 

			//===================================================================================================

			LoadClientId(new CallBack2() {
				@Override
				public void OnSuccess(Object... params) {

					CallBack2 readyCall = new CallBack2() {

						@Override
						public void OnSuccess(Object... params) {
							MainThreadCallBak(modeCallBack, true);
						}

						@Override
						public void Onfail(Object... params) {
							MainThreadCallBak(modeCallBack, false);
						}
					};

					// Server data is requested only after the client id is known, because the
					// request carries it.
					InitServerData(serverParam, readyCall);
				}

				@Override
				public void Onfail(Object... params) {
					showText("ClientId -> 获取失败！");
					MainThreadCallBak(modeCallBack, false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (modeCallBack != null)
				modeCallBack.Onfail();
		}
	}

	// ------------------------------------------------------------------------------------------------------------------//
	// -----------------------------------------------------[Apis]
	// --------------------------------------------------------------//

	static void MainThreadCallBak(final SdkCallBack call, final boolean success) {
		// Recorded before the post, so isInit reflects the outcome even when no callback is given.
		isInit = success;
		if (call == null)
			return;
		ThreadTool.RunInMainThread(new ThreadTool.ThreadPram() {
			@Override
			public void Function() {
				if (success)
					call.OnSuccess();
				else
					call.Onfail();
			}
		});
	}

	/***
	 * 是否启用
	 */
	public static boolean HaveTask() {
		return haveTask;
	}

	static int Showing_NotifyServer_counter = 0; // 未就绪时的重试次数

	/***
	 * 展示计数
	 */
	public static void Showing() {
		if (isInit && haveTask) {
			// Reported only once ready; a report resets the retry count.
			Server.SendShowTime(context, show_id, null);
			Showing_NotifyServer_counter = 0;
		} else {
			// Worked case: while not ready, calls seeing counter 0 to 4 each schedule one retry 5
			// s later. The sixth call sees 5, resets the counter to 0 and stops, so at most five
			// retries run per sequence.
			if (Showing_NotifyServer_counter++ >= 5) {
				Showing_NotifyServer_counter = 0;
				return;
			}
			// 5x1000ms
			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					Showing();
				}
			};
			ThreadTool.getMainHandler().postDelayed(mRunnable, 5 * 1000);
		}
	}

	/***
	 * 打开列表/链接;
	 */
	public static void Open(SdkCallBack call) {
		// Ignored before Init succeeds or once the task is used up, and call is not invoked in
		// that case.
		if (!isInit || !haveTask)
			return;
		// open list
		if (openList) {
			thumbsupPage.Show(context, tittle, IteamDatas, call);
		} 
		// open link
		else {
			if (linkUrl.equals("")) {
				showText("服务器返回linkUrl为空");
				if (call != null)
					call.Onfail();
			} else {
				ThumbsTool.OpenLink(context, linkUrl);
				// A link task is one-shot: clearing haveTask makes later Open calls do nothing and
				// sends Showing back into its retry path.
				haveTask = false;

				// 渠道号/clientId/点击的a_Id
				Server.SendClickState(context, PackageName, ClientId, link_id, null);
				if (call != null)
					call.OnSuccess();
			}
		}
	}

	/***
	 * open weixinMiniProgram
	 * @param userName weixinMiniProgram's userName
	 * @param path weixinMiniProgram's path
	 * @param miniType weixinMiniProgram's miniType
	 */
	public static void OpenWeixinMiniProgram(String userName, String path, String miniType) {
		try { 
			// Exceptions from the WeChat tool are only printed, so the caller gets no failure
			// signal.
			weixinTool.OpenProgram(context, userName, path, miniType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------------------------------------------------//
	// --------------------------------------------------[Internal
	// Functions]-----------------------------------------------//

	/***
	 * 传递服务器初始化信息
	 */
	static void InitServerData(HashMap<String, String> map, final CallBack2 call) {
		// A null map is sent as an empty map's string form, so the server always gets a value.
		String GamePrams = map == null ? new HashMap<String, String>().toString() : map.toString();
		CallBack2 serverLoadCall = new CallBack2() {
			@Override
			public void Onfail(Object... params) {
				showText("InitServerData -> 失败！");
				if (call != null)
					call.Onfail();
			}

			@Override
			public void OnSuccess(Object... params) {
				showText("InitServerData -> 成功！");

				try {

					// The reply JSON arrives as the first callback argument. task enables the task
					// for any letter case of "true", and a missing key disables it.
					JSONObject json = (JSONObject) (params[0]);
					// sdk主id
					show_id = json.optString("show_aid", "");
					// 是否允许点击
					haveTask = json.optString("task", "").toLowerCase().equals("true");
					// show - mode
					if (haveTask) {
										
						// When haveTask is false, the previous openList, list and link fields keep
						// their values; Open checks haveTask first.
						openList = json.optString("mode", "").equals("1");
						
						if (openList) {
							// show - list Game
							JSONObject jObj = json.getJSONObject("game");
							// A missing game key already throws from getJSONObject, and the catch
							// below turns that into a failure.
							if (jObj == null || jObj.toString().equals(""))
								throw new Exception("game不应为空 ！");
							tittle = new thumbsTittleData(jObj);
	
							// show - list Data
							JSONArray jsons = json.getJSONArray("data");
							if (jsons == null || jsons.toString().equals(""))
								throw new Exception("data不应为空 ！");
							// Items that fail to parse stay null in the array.
							IteamDatas = thumbsTittleData.ToArray(jsons);
	
						} else { // show - link
							// Link mode needs a data object with non-empty app_url and a_id; any
							// gap throws and init reports failure.
							JSONObject jobj = json.optJSONObject("data");
							linkUrl = jobj.optString("app_url");
							link_id = jobj.optString("a_id");
	
							if (jobj == null || jobj.toString().equals(""))
								throw new Exception("data不应为空 ！");
							if (linkUrl == null || linkUrl.equals(""))
								throw new Exception("app_url不应为空 ！");
							if (link_id == null || link_id.equals(""))
								throw new Exception("a_id不应为空 ！");
						}
					}

					if (call != null)
						call.OnSuccess();

				} catch (Exception e) {
					e.printStackTrace();
					showText("InitServerData信息解析异常");
					if (call != null)
						call.Onfail();
				}
			}
		};
		
		// Sends package, client id, installed apps, locale, game type and the parameter string;
		// serverLoadCall handles the reply.
		Server.GetServerData(context, PackageName,ClientId, installedApps, language, GameType, GamePrams, serverLoadCall);
	}

	private static void Sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 从配置获取与设备绑定的唯一id
	 */
	private static void LoadClientId(final CallBack2 loadCall) {
		// Lookup order is the static field, then LocalDB when usable or else the Preference store,
		// then the server. An id from the server is saved back to the same store, so later
		// launches skip the request. Only a non-empty id counts as success.
		if (ClientId.equals("")) {
			if (LocalDB.CanUse()) {
				ClientId = LocalDB.readData("ClientId");
			} else {
				ClientId = set.get("ClientId");
			}

			if (ClientId.equals("")) {
				CallBack2 call = new CallBack2() {
					public void OnSuccess(Object... params) {
						String _clientId = (String) params[0];
						// An empty id from the server is a failure, and nothing is stored.
						if (_clientId.equals("")) {
							if (loadCall != null)
								loadCall.Onfail();
						} else {
							ClientId = _clientId;

							if (LocalDB.CanUse()) {
								LocalDB.saveData("ClientId", ClientId);
							} else {
								set.put("ClientId", ClientId);
							}

							if (loadCall != null)
								loadCall.OnSuccess();
						}
					}

					@Override
					public void Onfail(Object... params) {
						if (loadCall != null)
							loadCall.Onfail();
					}
				};

				Server.GetClientId(context, call);

			} else {
				if (loadCall != null)
					loadCall.OnSuccess();
			}
		} else {
			if (loadCall != null)
				loadCall.OnSuccess();
		}
	}

	/**
	 * Second switch for showToast: while false, messages are only logged.
	 */
	public static boolean needShowToast = false;

	// 显示消息(受ShowDebugInfo控制)
	public static void showToast(final Context act, final String message) {
		// Runs on the main thread because a Toast must be created there.
		if (ShowDebugInfo == false)
			return;
		ThreadTool.RunInMainThread(new ThreadTool.ThreadPram() {
			public void Function() {
				Log.d(TAG, message);
				if (needShowToast)
					Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 显示消息(强制显示版本)
	public static void showToastFrorce(final Context act, final String message) {
		// Ignores both ShowDebugInfo and needShowToast.
		ThreadTool.RunInMainThread(new ThreadTool.ThreadPram() {
			public void Function() {
				Log.d(TAG, message);
				Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showText(final String message) {
		if (ShowDebugInfo == false)
			return;
		ThreadTool.RunInMainThread(new ThreadTool.ThreadPram() {
			public void Function() {
				Log.d(TAG, message);
			}
		});
	}

	// 适应屏宽
	private static int fitScreenWidth(float originalWidth, float designWidth) {
		// Scales a width from a 720-wide design to the shorter screen side: -1 stands for the full
		// design width and -2 passes through. Example: 139 on a 1080 side gives 139*1080/720 =
		// 208.5, truncated to 208.
		int realWidht = 0;

		// adj
		if (originalWidth == -1F) {
			originalWidth = designWidth;
		} else if (originalWidth == -2F) {
			return -2;
		}
		realWidht = (int) (originalWidth * ScreenWidth / designWidth);

		return realWidht;
	}

	// 适应屏高
	private static int fitScreenHeight(float originalHeight, float designHeight) {
		int realHeight = 0;

		// adj
		if (originalHeight == -1F) {
			originalHeight = designHeight;
		} else if (originalHeight == -2F) {
			return -2;
		}
		// Height is scaled against ScreenWidth*1.777 rather than the real height, treating the
		// screen as 16:9 portrait. Example: 155 over a 1280 design on a 1080 side gives
		// 155*1080*1.777/1280, about 232.4, truncated to 232.
		realHeight = (int) (originalHeight * ScreenWidth * 1.777 / designHeight);

		return realHeight;
	}

	public static void FitScreeSize(android.view.View view, int orW, int orH) {
		// A width of -2 is left unscaled, so SetViewSize keeps the view's current width. Height is
		// always fitted, with -2 kept as -2.
		if (orW != -2)
			orW = fitScreenWidth(orW, 720);
		orH = fitScreenHeight(orH, 1280);
		ThumbsTool.SetViewSize(view, orW, orH);
	}
}

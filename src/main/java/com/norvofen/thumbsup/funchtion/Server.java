/*
 * Sends form-encoded POST requests to routes under the configured ServerUrl, starting a new thread
 * for each call. The parsed JSON reply or the exception is reported through CallBack2 on that
 * background thread. The wrappers pass flat name-value arrays, GetClientId narrows the reply to
 * its client_id string, and DownloadDrawable runs on the calling thread.
 */
package com.norvofen.thumbsup.funchtion;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/***
 * 与推广服务器通信(地址取自配置ServerUrl), 均在子线程执行.
 */
public class Server {

	public static void GetClientId(Context context, final CallBack2 call) {
		// The empty array posts an empty body.
		Post(context, "/thumbsup/clientid", new String[] {}, new CallBack2() {
			@Override
			public void OnSuccess(Object... params) {
				if (call != null)
					call.OnSuccess(((JSONObject) params[0]).optString("client_id", ""));
			}

			@Override
			public void Onfail(Object... params) {
				// The array is passed straight through, so the exception stays at params[0].
				if (call != null)
					call.Onfail(params);
			}
		});
	}

	public static void GetServerData(Context context, String packageName, String clientId, String installedApps,
			String language, String gameType, String gameParams, CallBack2 call) {
		// Parameters alternate name and value; for example, {"show_aid","7"} posts show_aid=7.
		Post(context, "/thumbsup/task", new String[] { "package", packageName, "client_id", clientId, "apps",
				installedApps, "language", language, "game_type", gameType, "game_params", gameParams }, call);
	}

	public static void SendShowTime(Context context, String showId, CallBack2 call) {
		Post(context, "/thumbsup/show", new String[] { "show_aid", showId }, call);
	}

	public static void SendClickState(Context context, String packageName, String clientId, String aId,
			CallBack2 call) {
		Post(context, "/thumbsup/click", new String[] { "package", packageName, "client_id", clientId, "a_id", aId },
				call);
	}

	public static Drawable DownloadDrawable(String url) {
		// A null or empty URL returns null without a network call; a failed download prints the
		// error and returns null.
		if (url == null || url.equals(""))
			return null;
		try (InputStream in = new URL(url).openStream()) {
			return Drawable.createFromStream(in, url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 以表单POST, 回调服务器返回的JSONObject
	private static void Post(Context context, String route, final String[] params, final CallBack2 call) {
		// The URL is resolved on the calling thread before the worker starts.
		final String url = LtConfig.getConfig(context, "ServerUrl", "") + route;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json;
				try {
					StringBuilder body = new StringBuilder();
					// The loop stops at i + 1 < length, so a trailing name without a value is
					// dropped and null values are sent empty; for example, {"a","1","b"} posts
					// "a=1".
					for (int i = 0; i + 1 < params.length; i += 2)
						body.append(i == 0 ? "" : "&").append(params[i]).append("=")
								.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body.toString().getBytes("UTF-8"));
					}
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					try (InputStream in = conn.getInputStream()) {
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;)
							reply.write(buf, 0, n);
					}
					// A reply that is not a JSON object ends in Onfail, just like a network error.
					json = new JSONObject(reply.toString("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					// Callbacks run on the worker thread, so UI work inside them needs
					// ThreadTool.RunInMainThread.
					if (call != null)
						call.Onfail(e);
					return;
				}
				// OnSuccess is called outside the try, so an exception thrown by the callback is
				// not turned into Onfail.
				if (call != null)
					call.OnSuccess(json);
			}
		}).start();
	}
}

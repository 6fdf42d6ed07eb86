/*
 * Posts work to the main thread through one Handler on the main looper, created lazily.
 */
package com.norvofen.thumbsup.funchtion;

import android.os.Handler;
import android.os.Looper;

public class ThreadTool {

	public interface ThreadPram {
		void Function();
	}

	private static Handler mainHandler;

	public static Handler getMainHandler() {
		if (mainHandler == null)
			mainHandler = new Handler(Looper.getMainLooper());
		return mainHandler;
	}

	public static void RunInMainThread(final ThreadPram pram) {
		// Returns at once; Function runs later on the main thread, even when this is called from
		// the main thread.
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				pram.Function();
			}
		});
	}
}

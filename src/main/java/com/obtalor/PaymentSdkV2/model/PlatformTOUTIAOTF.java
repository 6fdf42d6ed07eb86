/*
 * Sets up an analytics agent when the application starts and provides a payment adapter whose pay
 * step only checks the network. The static onCreateOfApplication reads the app id, app name and
 * channel id from a config asset into static fields. It then initialises TeaAgent with them in
 * debug mode. onCreate prepares a cached thread pool and a main-thread handler.
 */
package com.obtalor.PaymentSdkV2.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fxlib.util.android.FAJson;
import com.fxlib.util.android.FAUtil;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformTOUTIAOTF extends PlatformAdapter {
	
	private static String mAppID; 
	private static String mAppName; 
	private static String mChannelid; 
	
	private Handler mMainHandler;
	private ExecutorService mThreadPool;
	
	public static void onCreateOfApplication(Context context) {
		FAJson conf = new FAJson(context, "payment_res/joy_payment_toutiaotf.txt");

		mAppID = conf.optString("toutiaotfConfig.appid");
		mAppName = conf.optString("toutiaotfConfig.appname");
		mChannelid = conf.optString("channelId");
		FALog.i("mAppID="+mAppID+"_mSecreKey="+mAppName+"mChannelid="+mChannelid);		
		// Integer.parseInt throws NumberFormatException unless the configured appid is a decimal
		// integer, so the config must supply one.
		TeaAgent.init(TeaConfigBuilder.create(context).setAppName(mAppName).setChannel(mChannelid).setAid(Integer.parseInt(mAppID)).createTeaConfig());
		TeaAgent.setDebug(true);
	}
	
	public static void attachBaseContextOfApplication(Context context) {}
	
	@Override
	public void onCreate(PaymentCallback callback) {
		mThreadPool = Executors.newCachedThreadPool();
		mMainHandler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	protected void pay(final PaymentCallback callback) {
		// With no network available, code 101 and a network-unavailable message go to the
		// callback, and the method stops.
		if(!FAUtil.isNetworkAvailable(getActivity())) {
			callback.onCallback(101, "网络不可用", null);
			return;
		}
	}

	@Override
	public void exitGame(PaymentCallback callback) {
	}
}

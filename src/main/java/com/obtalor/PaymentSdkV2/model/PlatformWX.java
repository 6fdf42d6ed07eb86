/*
 * Runs an in-app payment through either WeChat or Alipay. pay reads the charge point's price and
 * name from config and picks the method from a paytype setting, from whether WeChat is installed,
 * or from a LeTDialog choice; it then hands the method to realpay2. realpay2 asks the pay server
 * for an order on a pool thread. Then, on the main thread, it either sends a WeChat PayReq or
 * starts an Alipay PayTask on a new thread whose result comes back through mHandler. The order
 * data and the callback sit in static fields behind static getters, so each payment replaces the
 * previous one's state.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.fxlib.util.android.FAProperty;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PlatformWX extends PlatformAdapter {
	/**
	 * These are the method codes passed to realpay2: WeChat is 0 and Alipay is 1, the reverse of
	 * the codes LeTDialog reports to its listener.
	 */
	private int PAY_METHOD_WECHAT=0;
	private int PAY_METHOD_ALIPAY=1;
	/**
	 * This field is static so that the static isInstall() can use it; onCreate and pay set it, and
	 * it must be set before isInstall() runs.
	 */
	private static Activity mActivity = null;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	
	/**
	 * Per-order state written by pay and realpay2 and read through the static getters; each new
	 * pay call overwrites it.
	 */
	private static String mGoodsPrice;
	private static String mChargeIndex;
	private static String mOrderId;
	private static PaymentCallback mPayCallback;
	private static String mWxAppId;	
	
	private IWXAPI mWxApi;

	private ExecutorService mThreadPool;
	private Handler mMainHandler;
	
	private int pricewx;
	private String goodsname;
	private String orderInfo;//定义成全局变量
	

	/**
	 * Created without a looper argument, this handler binds to the looper of the thread that
	 * constructs the object; it receives the Alipay result sent from the payment thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The Alipay result map: a resultStatus of 9000 is reported as code 100, and any
				// other status as 101; the status and the result info are appended to the message
				// in both cases.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);               
		          String resultInfo = payResult.getResult();
		          String resultStatus = payResult.getResultStatus();
		          String msg1="resultStatus="+resultStatus+","+"resultInfo="+resultInfo;
		          // 判断resultStatus 为9000则代表支付成功
		          if (TextUtils.equals(resultStatus, "9000")) {
		        	  getPayCallback().onCallback(100, "支付成功"+msg1, null);
		          } else {
		        	  getPayCallback().onCallback(101, "支付失败，"+ msg1, null);
		          }
				break;
			}
			default:
				break;
			}
		};
	};

	public static String getGoodsPrice() {
		return mGoodsPrice;
	}

	public static String getChargeIndex() {
		return mChargeIndex;
	}

	public static String getOrderId() {
		return mOrderId;
	}
	
	public static PaymentCallback getPayCallback() {
		return mPayCallback;
	}

	public static String getWxAppId() {
		return mWxAppId;
	}
	

	@Override
	public void onCreate(PaymentCallback callback) {
		
		
		// realpay2 uses the pool and the main handler created here, so onCreate must run before
		// pay.
		mThreadPool = Executors.newCachedThreadPool();
		mMainHandler = new Handler(Looper.getMainLooper());

		/* BEGIN 微信支付初始化*/
		mWxAppId = getPaymentConfig().optString("wxConfig.appId");
		mActivity=getActivity();
		// The WeChat API is created only when WeChat is installed; pay creates it later if WeChat
		// was installed after this point.
		if (isInstall()) //判断是否安装了微信
		{
			

			mWxApi = WXAPIFactory.createWXAPI(getActivity(), null);
			mWxApi.registerApp(mWxAppId);
		}
		/* END 微信支付初始化*/
	}
	

	@Override
	protected void pay(PaymentCallback callback) {
		// Because mPayCallback is static, a new pay call replaces the callback that pending Alipay
		// results and realpay2 failures report to.
		mPayCallback = callback;
		mActivity=getActivity();
		SdkAPI.getUid();
		/* BEGIN 微信支付请求参数*/
		String  gameId = getPaymentMap().get("GAME_ID");
		String  channelId = getPaymentMap().get("CHANNEL_ID");
		mChargeIndex = getPaymentMap().get("CHARGE_POINT");

		// The charge point must exist in the payment config under charges.chargePoint_ plus the
		// CHARGE_POINT value, for example charges.chargePoint_3.
		JSONObject paymentCurChargePoint = getPaymentConfig().optJSONObject("charges.chargePoint_" + mChargeIndex);
		mGoodsPrice= paymentCurChargePoint.optString("goodsPrice");
		// The price is converted to hundredths and rounded to absorb float error: "19.99" gives
		// about 1998.9999 before rounding and then 1999, while "6" gives 600.
		pricewx = Math.round(Float.parseFloat(mGoodsPrice)*100);
		goodsname=paymentCurChargePoint.optString("goodsName");
	    
	    // 检测当前的支付方式的配置
	    String paytype = FAProperty.getString(getActivity(), "payment_res/paytype.txt", "paytype", "2");//获得设置的那个支付列表
		if(!isInstall())
		{
			paytype="0";//没有微信就用支付宝
		}
		else if (mWxApi == null) //初始化时还没有安装微信
		{
			mWxApi = WXAPIFactory.createWXAPI(getActivity(), null);
			mWxApi.registerApp(mWxAppId);
		}
		
		
		// A paytype of "0" goes straight to Alipay and "1" straight to WeChat; anything else,
		// including the default "2", shows the choice dialog.
		if ("0".equals(paytype)) 
			{	
				 realpay2(PAY_METHOD_ALIPAY);
				FALog.i("PAY_METHOD_ALIPAY");
			}else if ("1".equals(paytype)) {
				realpay2(PAY_METHOD_WECHAT);
				FALog.i("PAY_METHOD_WECHAT");
			}
			else { //弹框选择支付方式
				// The dialog reports 0 for Alipay and 1 for WeChat; a 2, sent when the dialog is
				// closed, becomes a 102 cancel result on the callback given to pay.
				new LeTDialog(getActivity(), 0, "", new CheckLetListener(){
					@Override
					public void onResult(int type) {
						if(type == 0){
					        realpay2(PAY_METHOD_ALIPAY);
					         FALog.i("PAY_METHOD_ALIPAY");
						}else if(type == 1){
					        realpay2(PAY_METHOD_WECHAT);
					        FALog.i("PAY_METHOD_WECHAT");
						}else{
							callback.onCallback(102, "支付取消", null);
							
						}
					}
				}).show();
			}
	    
	}

	/**
	 * Requests an order from the pay server on a pool thread, then starts the matching payment on
	 * the main thread; any failure before that hand-off reports 101 to mPayCallback.
	 */
	private void realpay2(final int type) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("price", mGoodsPrice);
						String resp;
						// WeChat requests add the app id, and add the amount in hundredths as
						// total_fee; both methods send the price string.
						if(type==PAY_METHOD_WECHAT){
							map.put("appid", mWxAppId);
							map.put("trade_type", "APP");
							map.put("total_fee", pricewx+"");
							map.put("body", goodsname);
							map.put("package", "Sign=WXPay");
							String url = "https://pay-server.example/single_weixin/order";
							resp = getOrderinfo(url, map);
						}else{
							String url = "https://pay-server.example/single_ltalibabapay/order";
					    	resp = getOrderinfo(url, map);}
				    	Log.e("Payment", "resp:" + resp);
				    	final JSONObject respJson = new JSONObject(resp);
				    	// getInt throws if status is missing, which lands in the outer catch and
				    	// reports 101; only a status of 1 goes on to start a payment.
				    	int status = respJson.getInt("status");
				    	

			        	if (status == 1) {
			        		if(type==PAY_METHOD_ALIPAY)
			        		{
			        		 // orderInfo is kept in a field because the Alipay runnable reads it
			        		 // later on another thread.
			        		 orderInfo = respJson.getJSONObject("data").getString("orderInfo");  //对于支付宝
			        		}
			        		final String ltOrderId = respJson.getJSONObject("data").getString("orderId");
			        		
			            	// The payment SDK calls are made from the main thread through
			            	// mMainHandler.
			            	mMainHandler.post(new Runnable() {
			            		
			        			@Override
			        			public void run() {
			        				try {
			        					if(type==PAY_METHOD_WECHAT){
				        		          JSONObject data = respJson.optJSONObject("data");
				        		          //开始调起微信支付
				        		          try{
				        		          PayReq req = new PayReq();
				        		          // Each PayReq field comes from the server's data object;
				        		          // a missing field throws, and the catch reports it as
				        		          // 101.
				        		          req.appId =data.getString("appid");
				        		          req.partnerId =data.getString("partnerid");
				        		          req.prepayId  =data.getString("prepayid");
				        		          req.packageValue =data.getString("package");
				        		          req.nonceStr =data.getString("noncestr");
				        		          req.timeStamp =data.getString("timestamp");
				        		          req.sign =data.getString("sign");
				        		          // The server order id is stored statically and sent as
				        		          // extData, so it can be matched with the WeChat result.
				        		          mOrderId = ltOrderId;
										req.extData = mOrderId;
				        		          
				        		          if (mWxApi != null) {
				        		              mWxApi.sendReq(req);
				        		             }
										} catch (Exception e) 
										{
				        		          e.printStackTrace();
				        		          mPayCallback.onCallback(101, "创建订单失败，" + e.getMessage(), null);
										}
								}else
			        				{				

										Runnable payRunnable = new Runnable() {
									        @Override
									        public void run() {
									            // payV2 blocks until Alipay finishes, so it runs on
									            // its own thread; true asks Alipay to show its
									            // loading view, and the result map goes to mHandler
									            // tagged SDK_PAY_FLAG.
									            PayTask alipay = new PayTask(getActivity());
									            Map<String, String> result = alipay.payV2(orderInfo, true);
									            
									            Message msg = new Message();
									            msg.what = SDK_PAY_FLAG;
									            msg.obj = result;
									            mHandler.sendMessage(msg);
									            
									            
									        }
									    };//创建出支付宝支付的Runnable对象
										Thread payThread = new Thread(payRunnable);//创建线程
									    payThread.start();//开启线程
										
			        				}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
			        			
			        		}
			        	});	}							    		
			        	else {
			        		mPayCallback.onCallback(101, "创建订单失败，" + resp, null);
			        	}
				    	
				} catch (Exception e) {
					// Network, JSON or parsing errors while creating the order report 101 with the
					// exception message.
					mPayCallback.onCallback(101, "创建订单失败，" + e.getMessage(), null);
				}
			}

		});
	}

	
	/**
	 * This depends on mActivity having already been set by onCreate or pay.
	 */
	public static boolean isInstall() {
		return isAvilible(mActivity, "com.tencent.mm");
		 }

	
	 private static boolean isAvilible(Context context, String packageName) {
		 final PackageManager packageManager = context.getPackageManager();//获取packagemanager
		 // Gathers the package name of every installed package, queried with flags 0, and checks
		 // for an exact match; a null list gives false.
		 List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
		 List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
		//从pinfo中将包名字逐一取出，压入pName list中
		 if(pinfo != null){
			for(int i = 0; i < pinfo.size(); i++){
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
		}

}

/*
 * Receives WeChat payment results and turns them into PaymentCallback codes: 100 paid, 101 failed,
 * 102 cancelled. onCreate and onNewIntent hand the incoming intent to the IWXAPI, which calls
 * onResp. A successful pay response is confirmed by an order query on a background thread before
 * success is reported. Every path ends by finishing the activity.
 */
package com.obtalor.virtualhospital.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fxlib.util.FJHttp;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.PlatformWX;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	public static Context mContext;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        api = WXAPIFactory.createWXAPI(mContext, PlatformWX.getWxAppId());
                
        // Dispatches the launching intent to onReq or onResp.
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Keeps getIntent pointing at the newest intent.
		setIntent(intent);					//必须要调用此方法
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		PaymentCallback paymentcallback = PlatformWX.getPayCallback();
		FALog.i("resp:"+resp.getType()+"|"+resp.errCode+"|"+resp.errStr);
		// Only a pay-type response is inspected; any other type is reported as a failure.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch(resp.errCode){
				//支付成功
				case BaseResp.ErrCode.ERR_OK:
					paySuccess(paymentcallback);
					break;
				
				//用户取消
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					if (paymentcallback != null) {
						paymentcallback.onCallback(102, "支付取消", null);
					}
					finish();
					break;
				//其它都算失败
				default:
					if (paymentcallback != null) {
						paymentcallback.onCallback(101, "支付失败", null);
					}
					finish();
					break;
			}
		}else{
			if (paymentcallback != null) {
				paymentcallback.onCallback(101, "支付失败", null);
			}
			finish();
		}
	}
	
	// 向服务器查询订单状态后回调
	private void paySuccess(final PaymentCallback callback){
		// The query runs off the main thread, so the callback is invoked on this worker thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("appid", PlatformWX.getWxAppId());
			    	map.put("out_trade_no", PlatformWX.getOrderId());
					String resp = FJHttp.request("https://orders.example/single_weixin/orderquery", map, "post");
					FALog.i("resp: "+resp);
					JSONObject respJson = new JSONObject(resp);
					String status = respJson.getString("status");
					String give = respJson.getString("give");
					// Success needs both status and give to be "1". Any other value, a missing
					// key, or a network or parse error falls through to code 101.
					if (status.equals("1") && give.equals("1")) {
						if (callback != null) {
							// The payload is a JSON string built from PlatformWX's charge index
							// and goods price.
							callback.onCallback(100, "支付成功", "{\"chargeIndex\":"+PlatformWX.getChargeIndex()+",\"goodsPrice\":"+PlatformWX.getGoodsPrice()+"}");
						}
						finish();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callback != null) {
					callback.onCallback(101, "支付失败", null);
				}
				finish();
			}
		}).start();
	}
}

/*
 * Checks the PaymentSdkV2 channels under Robolectric. PlatformWX is initialised on a plain
 * activity, with or without a WeChat package, and each pay with a charge point is expected to end
 * in callback results stored as code, message and data. Pay shows a chooser dialog whose buttons
 * pick Alipay, WeChat or close, or skips it when no WeChat is installed or the assets say
 * paytype=1. WeChat's answer is fed in as an intent to the app's entry activity, and orders and
 * order queries go to the local server, whose log the tests inspect.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.norvofen.thumbsup.ServerTest;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.PlatformTOUTIAOTF;
import com.obtalor.PaymentSdkV2.model.PlatformWX;
import com.ss.android.common.applog.TeaAgent;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends ServerTest {
    final List<String> results = new ArrayList<>();
    /**
     * Each result is one string, e.g. 102 支付取消 null, so the list's toString checks a whole run.
     */
    final PaymentCallback callback = (code, msg, data) -> results.add(code + " " + msg + " " + data);
    Activity game;

    private PlatformWX startWX(boolean weChatInstalled) throws Exception {
        game = Robolectric.setupActivity(Activity.class);
        if (weChatInstalled)
            installWeChat(game);
        PlatformWX wx = new PlatformWX();
        wx.init(game, callback);
        // Registration shows up as an ACTION_HANDLE_APP_REGISTER broadcast, which is expected only
        // when the package is installed.
        boolean registered = shadowOf(game.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction()));
        assertEquals(weChatInstalled, registered);
        return wx;
    }

    /**
     * CHARGE_POINT picks the item: 1 is sent as price=6.00, and 2 as total_fee=118 with the body
     * 12 gems.
     */
    private static HashMap<String, String> chargePoint(String index) {
        HashMap<String, String> payment = new HashMap<>();
        payment.put("GAME_ID", "g1");
        payment.put("CHANNEL_ID", "c1");
        payment.put("CHARGE_POINT", index);
        return payment;
    }

    /** LeTDialog's buttons: the Alipay button, the WeChat button, the close button. */
    private static View chooserButton(int index) {
        ViewGroup window = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) ((ViewGroup) window.getChildAt(0)).getChildAt(0);
        if (index == 2)
            return ((ViewGroup) layout.getChildAt(0)).getChildAt(1);
        // Index 2 is the second child of the layout's first child. Indexes 0 and 1 are each the
        // first child of the matching cell under the second child's first child, so any layout
        // change breaks these paths.
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0)).getChildAt(index)).getChildAt(0);
    }

    @Test
    public void withoutWeChatPayGoesToAlipayWhichEndsUnpaid() throws Exception {
        // Without WeChat, no chooser button is pressed; pay is expected to go to Alipay by itself.
        PlatformWX wx = startWX(false);
        assertEquals("wx_stand_in_app", PlatformWX.getWxAppId());
        wx.pay(chargePoint("1"), callback);
        await(() -> !results.isEmpty());
        assertTrue(logged("/single_ltalibabapay/order") && logged("price=6.00"));
        // The Alipay step ends with resultStatus=6001 and is reported with code 101.
        assertTrue(results.get(0), results.get(0).startsWith("101 支付失败，resultStatus=6001"));
    }

    @Test
    public void chooserClosedCancelsAndARefusedOrderOrADownOrderServerFails() throws Exception {
        PlatformWX wx = startWX(true);
        wx.pay(chargePoint("1"), callback);
        chooserButton(2).performClick();
        // Closing the chooser reports 102 with null data.
        assertEquals("[102 支付取消 null]", results.toString());
        // A status 0 reply makes order creation fail, with the raw reply in the message.
        server.put("/single_ltalibabapay/order", "{\"status\":0}");
        wx.pay(chargePoint("1"), callback);
        chooserButton(0).performClick();
        await(() -> results.size() == 2);
        assertEquals("101 创建订单失败，{\"status\":0} null", results.get(1));
        // With the server down the request itself fails, so only the message prefix is checked.
        server.stop();
        wx.pay(chargePoint("1"), callback);
        chooserButton(0).performClick();
        await(() -> results.size() == 3);
        assertTrue(results.get(2), results.get(2).startsWith("101 创建订单失败，"));
        // A new server is started so the field again holds a running one when stopServer runs.
        server = standin.StandInServer.start(80, 443, "stubs/standin.p12");
    }

    /** WeChat's pay answer as WeChat sends it: to the app's own wxapi.WXPayEntryActivity, checked by the real SDK. */
    private Intent fromWeChat(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes the response fields; the extras added after it form the message header
        // the SDK inspects.
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putInt("_mmessage_sdkVersion", 0x28000000);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        extras.putString("_mmessage_content", "weixin://pay");
        extras.putByteArray("_mmessage_checksum", (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class).invoke(null, "weixin://pay", 0x28000000, "com.tencent.mm"));
        return new Intent().setClassName("com.norvofen.thumbsup.demo", "com.norvofen.thumbsup.demo.wxapi.WXPayEntryActivity").putExtras(extras);
    }

    @Test
    public void weChatOrderReachesWeChatAndItsAnswerIsCheckedWithTheServer() throws Exception {
        PlatformWX wx = startWX(true);
        wx.pay(chargePoint("2"), callback);
        chooserButton(1).performClick();
        await(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        assertTrue(logged("total_fee=118") && logged("appid=wx_stand_in_app") && logged("body=12+gems"));
        Intent toWeChat = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The order id reaches WeChat as the pay request's extData.
        assertEquals(PlatformWX.getOrderId(), toWeChat.getStringExtra("_wxapi_payreq_extdata"));
        assertTrue(toWeChat.getStringExtra("_wxapi_payreq_prepayid").startsWith("prepay-"));

        // The entry is resolved through the manifest; it must be exported so another app can start
        // it, and targetActivity names the class the alias leads to.
        ActivityInfo entry = game.getPackageManager().resolveActivity(fromWeChat(0), 0).activityInfo;
        assertTrue(entry.exported);
        Class<? extends Activity> entryClass = Class.forName(entry.targetActivity).asSubclass(Activity.class);
        // The first answer has errCode 0, but the order is not yet marked paid, so the server
        // query is expected to turn it into 101.
        Robolectric.buildActivity(entryClass, fromWeChat(0)).setup();
        await(() -> results.size() == 1);
        assertTrue(logged("https POST /single_weixin/orderquery"));
        // After markPaid, the same errCode 0 answer gives 100 with the charge index and price as
        // JSON.
        server.markPaid(PlatformWX.getOrderId());
        Robolectric.buildActivity(entryClass, fromWeChat(0)).setup();
        await(() -> results.size() == 2);
        // errCode -2 gives 102; no wait follows, so that callback must come synchronously.
        Robolectric.buildActivity(entryClass, fromWeChat(-2)).setup();
        assertEquals("[101 支付失败 null, 100 支付成功 {\"chargeIndex\":2,\"goodsPrice\":1.18}, 102 支付取消 null]", results.toString());
    }

    /** A game whose shipped paytype.txt says 1. */
    public static class PayType1Game extends Activity {
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // Built once: copies every entry of the packaged resources into a temporary apk,
            // replacing only assets/payment_res/paytype.txt with paytype=1, and loads that apk
            // into a new AssetManager.
            if (assets == null) {
                try {
                    File apk = File.createTempFile("paytype1", ".apk");
                    try (ZipFile in = new ZipFile("target/resources.ap_");
                         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
                        for (ZipEntry e : Collections.list(in.entries())) {
                            out.putNextEntry(new ZipEntry(e.getName()));
                            out.write(e.getName().equals("assets/payment_res/paytype.txt") ? "paytype=1".getBytes() : in.getInputStream(e).readAllBytes());
                        }
                    }
                    assets = AssetManager.class.getDeclaredConstructor().newInstance();
                    // addAssetPath is hidden API, so it is called through reflection.
                    assets.getClass().getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
                } catch (Exception e) {
                    // getAssets cannot throw checked exceptions, so failures are wrapped in an
                    // unchecked one.
                    throw new RuntimeException(e);
                }
            }
            return assets;
        }
    }

    @Test
    public void payType1GoesStraightToWeChat() throws Exception {
        game = Robolectric.setupActivity(PayType1Game.class);
        installWeChat(game);
        PlatformWX wx = new PlatformWX();
        wx.init(game, callback);
        // No chooser click is made: with paytype=1, pay is expected to start WeChat on its own.
        wx.pay(chargePoint("1"), callback);
        await(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        // No dialog was shown during this test.
        assertEquals(null, ShadowDialog.getLatestDialog()); // no chooser
    }

    @Test
    public void toutiaoStartsAppLogFromItsSettingsAndNeedsANetworkToPay() throws Exception {
        game = Robolectric.setupActivity(Activity.class);
        // The application-level hook is expected to set up TeaAgent, and its config must carry the
        // app name, channel and aid shown.
        PlatformTOUTIAOTF.onCreateOfApplication(game.getApplication());
        assertEquals("idlegames toutiao 164362", TeaAgent.config.appName + " " + TeaAgent.config.channel + " " + TeaAgent.config.aid);
        PlatformTOUTIAOTF toutiao = new PlatformTOUTIAOTF();
        toutiao.init(game, callback);
        // With no active network, pay must fail at once with 网络不可用, before any wait.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        toutiao.pay(chargePoint("1"), callback);
        assertEquals("[101 网络不可用 null]", results.toString());
    }
}

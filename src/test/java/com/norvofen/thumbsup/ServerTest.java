/*
 * Gives each test its own server, started before and stopped after every test on ports 80 and 443
 * with the key file under stubs, so routes set in one test never answer another. Subclasses change
 * replies through the server field and check requests through logged. await advances the main
 * looper and real time together, because the code under test works on both.
 */
package com.norvofen.thumbsup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/** Starts the stand-in server on this machine for each test; waits on background work. */
public abstract class ServerTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(80, 443, "stubs/standin.p12");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times; each round advances 100 ms of looper time and sleeps 20 ms of
        // real time. That caps a wait at about 8 s real and 40 s virtual.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One last check, so a condition that never became true fails the test instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** A stand-in WeChat package on the Robolectric device, for the real WeChat OpenSDK to talk to. */
    public static void installWeChat(Context context) throws Exception {
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true); // WeChat's public certificate, which the SDK checks the package against
        // The package record is built by hand with the signature, an ApplicationInfo and metadata
        // under the com.tencent.mm.BuildInfo keys, then installed into Robolectric's package
        // manager.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature((String) cert.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(context.getPackageManager()).installPackage(wx);
    }

    protected boolean logged(String text) {
        // Substring match over every logged line, so a path also matches lines that carry query
        // parameters after it.
        return server.log.stream().anyMatch(line -> line.contains(text));
    }
}

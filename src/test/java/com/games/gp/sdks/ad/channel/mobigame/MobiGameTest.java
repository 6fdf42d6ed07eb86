/*
 * Drives the MobiGame ad SDK end to end under Robolectric against the local server. Setup serves
 * two ad details whose resources both point to one in-memory zip holding an image and a video.
 * Each test inits an ad type, waits for the listener proxy to record a ready event, then shows,
 * clicks and closes through the real dialog or activity. Every listener call is stored in events
 * as its method name plus arguments, and the assertions compare those strings. Because test order
 * is fixed by name, a later test may find ads that an earlier one left loaded.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.games.gp.sdks.ad.AdSDKApi;
import com.norvofen.thumbsup.ServerTest;
import com.obtalor.gamecenter.sdk.offline.Global;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** MobiGame keeps its state in statics for the whole process, so these run in name order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MobiGameTest.DeviceBitmapFactory.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MobiGameTest extends ServerTest {
    /** Decodes as a device does: with inJustDecodeBounds it returns no Bitmap. */
    @Implements(BitmapFactory.class)
    public static class DeviceBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            // Any other call, including one with null options, goes to the default shadow decode,
            // so only the bounds probe behaves differently.
            return options != null && options.inJustDecodeBounds ? null : ShadowBitmapFactory.decodeFile(path, options);
        }
    }

    /**
     * A copy-on-write list, so await can read it while callbacks append from any thread.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * One proxy implements all three listener interfaces, so the same object is cast to whichever
     * listener a call needs. A call is stored as, for example, OnAdFail[无网络], or as a bare
     * OnAdReady when there are no arguments, and the proxy returns null.
     */
    final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MobiGame.MobiAdListener.class, MobiGame.MobiVideoListener.class, MobiGame.MobiOpenAdListener.class},
            (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : Arrays.toString(args))) ? null : null);
    Activity game;
    byte[] png;
    /**
     * Captured on the first setNetwork call, so switching the network back on restores
     * Robolectric's original connection info.
     */
    NetworkInfo network;

    @Before
    public void startGame() throws Exception {
        // Makes Environment.getExternalStorageState report mounted for the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.setupActivity(Activity.class);
        // Points the shared game Context at this test's activity, replacing any activity left by
        // an earlier test.
        Global.gameContext = game;
        png = Files.readAllBytes(Paths.get("src/main/res/drawable/thumbsup_close.png"));
        // The archive holds image.png, made from the real close-button PNG, and video.mp4, made of
        // a few text bytes; the tests only check that the file exists and what path the player
        // gets.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("image.png"));
            out.write(png);
            out.putNextEntry(new ZipEntry("video.mp4"));
            out.write("video".getBytes());
        }
        server.content.put("/ad/files/a.zip", zip.toByteArray());
        // One template serves both ad ids: table_screen becomes 0 for full and 1 for window. The
        // two ads differ in link and sequence, and test a looks for folders named after the id
        // with the sequences 1 and 2.
        String detail = "{'status':1,'data':{'ad_config':{'table_screen':%d},'ad_detail':["
                + "{'link':'https://ad.example/1','resources':[{'sequence':1,'file':'http://127.0.0.1/ad/files/a.zip'}]},"
                + "{'link':'https://ad.example/2','resources':[{'sequence':2,'file':'http://127.0.0.1/ad/files/a.zip'}]}]}}";
        // Single quotes become double quotes only after formatting, so the Java literal stays
        // readable.
        server.put("/ad/detail/full", String.format(detail, 0).replace('\'', '"'));
        server.put("/ad/detail/window", String.format(detail, 1).replace('\'', '"'));
    }

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null)
            network = cm.getActiveNetworkInfo();
        // Off means no active network at all; on puts back the captured info.
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    private void initAd(String adId) throws Exception {
        MobiGame.InitAd(game, adId, (MobiGame.MobiAdListener) listener);
        // Events are cleared after ready, so later assertions see only what the show produces.
        await(() -> events.contains("OnAdReady"));
        events.clear();
    }

    /** Shows the next ad, clicks it and closes it; returns the link it opened. */
    private String showClickClose(Runnable show) {
        show.run();
        Dialog page = ShadowDialog.getLatestDialog();
        // The dialog's content holds one root layout; the test relies on its first child being the
        // ad and its second the close control.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        root.getChildAt(1).performClick();
        // Runs queued main-thread work, such as the dismiss and any posted callbacks, before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return page.getClass().getSimpleName() + " " + shadowOf(game.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void a_initFailsWithoutNetworkElseUnpacksEveryAdBeforeItIsReady() throws Exception {
        setNetwork(false);
        MobiGame.InitAd(game, "full", (MobiGame.MobiAdListener) listener);
        MobiGame.InitVideo(game, "full", (MobiGame.MobiVideoListener) listener);
        // Checked without waiting, so both offline failures must be reported synchronously, in
        // call order.
        assertEquals("[OnAdFail[无网络], OnVideoFail[无网络]]", events.toString());
        setNetwork(true);
        events.clear();
        MobiGame.InitOpenAd(game, "full", (MobiGame.MobiOpenAdListener) listener);
        // Only the open ad is initialised, yet by OnAdReady both full folders must exist, so every
        // ad in the detail list is expected to be unpacked before ready.
        await(() -> events.contains("OnAdReady"));
        assertTrue(MobiGameUtils.getADPath(game, "full_1").isDirectory() && MobiGameUtils.getADPath(game, "full_2").isDirectory());
        MobiGame.InitVideo(game, "window", (MobiGame.MobiVideoListener) listener);
        await(() -> events.contains("OnVideoReady"));
        // The window video's folder must hold the video.mp4 taken from the zip.
        assertTrue(new java.io.File(MobiGameUtils.getADPath(game, "window_2"), "video.mp4").exists());
    }

    @Test
    public void b_showAdPicksThePageByTableScreenAndCyclesThroughTheAds() throws Exception {
        initAd("full");
        // Ads rotate: the second show must differ from the first, and the third must match the
        // first again.
        String first = showClickClose(() -> MobiGame.ShowAd(game, "full"));
        String second = showClickClose(() -> MobiGame.ShowAd(game, "full"));
        assertNotEquals(first, second);
        assertEquals(first, showClickClose(() -> MobiGame.ShowAd(game, "full")));
        // table_screen 0 must give the full-screen page class.
        assertTrue(first, first.startsWith("MobiFullScreenAdGamePage https://ad.example/"));
        // Events are not cleared between the three shows, so only the first three, from a single
        // show, are compared.
        assertEquals("[OnAdStart, OnAdClick, OnAdClose]", events.subList(0, 3).toString());
        initAd("window");
        // table_screen 1 must give the windowed page class.
        assertTrue(showClickClose(() -> MobiGame.ShowAd(game, "window")).startsWith("MobiAdGamePage https://ad.example/"));
        // Open ads need their own init; events are cleared afterwards, so the last assertion sees
        // only this show.
        MobiGame.InitOpenAd(game, "window", (MobiGame.MobiOpenAdListener) listener);
        await(() -> events.contains("OnAdReady"));
        events.clear();
        assertTrue(showClickClose(() -> MobiGame.showOpenAd(game, "window")).startsWith("MobiOpenAdGamePage https://ad.example/"));
        assertEquals("[OnAdStart, OnAdClick, OnAdClose]", events.toString());
    }

    @Test
    public void c_showVideoPlaysThenShowsItsImageAndLink() throws Exception {
        MobiGame.InitVideo(game, "full", (MobiGame.MobiVideoListener) listener);
        await(() -> events.contains("OnVideoReady"));
        events.clear();
        MobiGame.ShowVideo(game, "full");
        // The video is started as an activity, not a dialog, and Robolectric only records the
        // intent, so the test builds a live MobiVideoActivity from it.
        Intent start = shadowOf(game.getApplication()).getNextStartedActivity();
        MobiVideoActivity video = Robolectric.buildActivity(MobiVideoActivity.class, start).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        VideoView player = (VideoView) root.getChildAt(0);
        assertTrue(shadowOf(player).getVideoPath().endsWith("/video.mp4"));
        // Robolectric's VideoView does not play, so completion is fired through the listener the
        // activity registered; the assertion expects OnVideoEnd[false] from this.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        // After completion the same first child takes the click and opens the ad link.
        root.getChildAt(0).performClick();
        assertTrue(shadowOf(video).getNextStartedActivity().getDataString().startsWith("https://ad.example/"));
        // The second child is the close control, and clicking it finishes the activity.
        root.getChildAt(1).performClick();
        assertTrue(video.isFinishing());
        assertEquals("[OnVideoStart, OnVideoEnd[false], OnVideoClick, OnVideoClose]", events.toString());
    }

    @Test
    public void d_anEmptyAdListIsNoFillAndReloadsThenTheListGetsReady() throws Exception {
        initAd("full");
        MobiGame.InitVideo(game, "full", (MobiGame.MobiVideoListener) listener);
        await(() -> events.contains("OnVideoReady"));
        // An empty data list is expected to produce OnNoFill and to leave neither ads nor videos
        // ready.
        server.put("/ad/list", "{\"data\":[]}");
        MobiGame.LoadData();
        await(() -> events.contains("OnNoFill"));
        assertFalse(MobiGame.IsAdReady() || MobiGame.IsVideoReady());
        server.content.put("/ad/img/p.png", png);
        server.content.put("/ad/files/v.mp4", "video".getBytes());
        // The new list holds one image ad (ad_type 0) and one video ad (ad_type 1), whose files
        // the server now serves.
        server.put("/ad/list", ("{'data':[{'image':'http://127.0.0.1/ad/img/p.png','issue_link':'https://ad.example/p','ad_type':0},"
                + "{'image':'http://127.0.0.1/ad/img/p.png','video_link':'http://127.0.0.1/ad/files/v.mp4','issue_link':'https://ad.example/v','ad_type':1}]}").replace('\'', '"'));
        // Advancing ten seconds of main-looper time lets the reload the test expects after the
        // empty reply run without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> MobiGame.IsAdReady() && MobiGame.IsVideoReady());
        assertTrue(MobiGame.CanShowAd() && MobiGame.CanShowVideo());
    }

    @Test
    public void e_loadAdDataKeepsTheImageAdsAndReplacesTheOpenAds() throws Exception {
        server.put("/ad/detail/open", "{\"data\":[{\"image\":\"http://127.0.0.1/ad/img/p.png\",\"issue_link\":\"https://ad.example/o\"}]}");
        // OpenAds is a private static, so the live list is taken by reflection and its size is
        // watched.
        java.lang.reflect.Field openAds = MobiGame.class.getDeclaredField("OpenAds");
        openAds.setAccessible(true);
        List<?> open = (List<?>) openAds.get(null);
        // Two loads must still leave exactly one open ad, so a reload replaces the list instead of
        // adding to it.
        for (int i = 0; i < 2; i++) {
            MobiGame.loadAdData("OPENAD", "open");
            await(() -> logged("/ad/detail/open") && open.size() == 1);
        }
        // Image ads loaded by earlier tests must stay ready after the open-ad reloads.
        assertTrue(MobiGame.IsAdReady());
    }

    @Test
    public void f_loadGameInfoWaitsForANetworkAndRetriesAnEmptyReplyThenKeepsTheGamesNotInstalled() throws Exception {
        setNetwork(false);
        MobiGame.LoadGameInfo();
        setNetwork(true);
        // No request may go out while offline, and even after the network returns none is sent
        // until looper time passes.
        assertFalse(logged("/ad/games"));
        // Sixty seconds of looper time is expected to cover the wait for a network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(() -> logged("/ad/games")); // no game list yet: an empty reply
        // Three entries: the app under test, which Robolectric reports as installed, another
        // package, and a store URL that ends with the app's package name.
        server.put("/ad/games", "{\"data\":[{\"icon\":\"i1\",\"package_name\":\"com.norvofen.thumbsup.demo\"},{\"icon\":\"i2\",\"package_name\":\"com.other.game\"},"
                + "{\"icon\":\"i3\",\"package_name\":\"https://store.example/com.norvofen.thumbsup.demo\"}]}");
        await(() -> {
            // Each poll advances another minute, so the retry after the earlier empty reply can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            return AdSDKApi.GetInnerPushDatas().size() == 1;
        });
        // The full list keeps all three entries, but the inner list keeps only com.other.game:
        // both the installed package and the URL that contains it are dropped.
        assertEquals(3, AdSDKApi.GetPushDatas().size());
        assertEquals("com.other.game", AdSDKApi.GetInnerPushDatas().get(0).packageName);
    }
}

/*
 * Runs the thumbsup demo app under Robolectric against the local server. Each test serves a
 * /thumbsup/task reply, resets the SDK's private init flag and builds the demo activity, then
 * waits for the show report before pressing buttons. In mode 0 a single app_url is opened; in mode
 * 1 a page lists the items. Clicks are reported with their a_id, and HaveTask is checked after
 * each. Other tests cover client-id creation, URL and mini-program links through the WeChat SDK,
 * and the cipher round trip.
 */
package com.norvofen.thumbsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvofen.thumbsup.demo.EntryMainActivity;
import com.norvofen.thumbsup.demo.R;
import com.norvofen.thumbsup.funchtion.Encrypt;
import com.norvofen.thumbsup.funchtion.LocalDB;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThumbsupTest extends ServerTest {
    /**
     * A mode 0 task with one app_url and a_id; the show report must carry its show_aid.
     */
    static final String LINK_TASK = "{'show_aid':'show-7','task':'true','mode':'0','data':{'app_url':'https://game.example/a','a_id':'ad-3'}}";

    private EntryMainActivity startDemo(String task) throws Exception {
        // Single quotes become double quotes, so the task literals stay readable.
        server.put("/thumbsup/task", task.replace('\'', '"'));
        java.lang.reflect.Field isInit = SDK.class.getDeclaredField("isInit"); // a new process: not yet initialised
        isInit.setAccessible(true);
        isInit.set(null, false);
        // setup runs the activity through to resumed before the wait starts.
        EntryMainActivity app = Robolectric.buildActivity(EntryMainActivity.class).setup().get();
        await(() -> logged("/thumbsup/show")); // Showing reaches the server once Init is done
        return app;
    }

    @Test
    public void demoAppInitsThenReportsOneShowAndAnswersHaveTask() throws Exception {
        EntryMainActivity app = startDemo(LINK_TASK);
        // gameId%3D is gameId= percent-encoded inside another parameter's value.
        assertTrue(logged("gameId%3D") && logged("apps=demo") && logged("show_aid=show-7"));
        app.findViewById(R.id.HaveTask).performClick();
        // The toast is awaited because it appears after the click is handled.
        await(() -> "HaveTask：true".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openInLinkModeOpensAppUrlAndReportsTheClick() throws Exception {
        EntryMainActivity app = startDemo(LINK_TASK);
        app.findViewById(R.id.Open).performClick();
        // Mode 0 opens app_url directly with ACTION_VIEW, with no list page.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/a", view.getDataString());
        // Opening the one link already ends the task.
        assertFalse(SDK.HaveTask());
        // The click report carries the a_id from the task data.
        await(() -> logged("a_id=ad-3"));
        await(() -> "执行回调成功逻辑！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openInListModeShowsTheItemsAndReportsEachClick() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/thumbsup_close.png"));
        // Every image URL in the task serves the same PNG.
        for (String name : new String[] {"title", "icon", "btn1", "btn2"})
            server.content.put("/img/" + name + ".png", png);
        // In the item template, each %d is the item number (note1, app_url, web_url, a_id) and %s
        // is the package: demo for item 1 and other for item 2.
        String item = "{'icon':'http://127.0.0.1/img/icon.png','btn1':'http://127.0.0.1/img/btn1.png','btn2':'http://127.0.0.1/img/btn2.png',"
                + "'note1':'Game %d','note2':'Play now','package':'%s','app_url':'app://%d','web_url':'https://web.example/%d','a_id':'item-%d'}";
        EntryMainActivity app = startDemo("{'show_aid':'s1','task':'true','mode':'1','game':{'picture1':'http://127.0.0.1/img/title.png','title':'Pick one'},'data':["
                + String.format(item, 1, "demo", 1, 1, 1) + "," + String.format(item, 2, "other", 2, 2, 2) + "]}");
        app.findViewById(R.id.Open).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        // A live page is built from the recorded intent, and the looper is idled so posted work
        // finishes before the views are read.
        thumbsupPage list = Robolectric.buildActivity(thumbsupPage.class, page).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Pick one", ((TextView) list.findViewById(R.id.thumbsup_tittle_note)).getText().toString());
        LinearLayout items = list.findViewById(R.id.thumbsup_list_content);
        assertEquals(2, items.getChildCount());
        assertEquals("Game 2", ((TextView) items.getChildAt(1).findViewById(R.id.thumbsup_note1)).getText().toString());

        ImageView button = items.getChildAt(0).findViewById(R.id.thumbsup_iteam_button);
        // Clicking an item must swap its button image, which shows up as a different Drawable
        // object.
        Drawable before = button.getDrawable();
        items.getChildAt(0).performClick();
        assertNotSame(before, button.getDrawable());
        assertEquals("app://1", shadowOf(list).getNextStartedActivity().getDataString()); // installed: app link
        // The task is still on after the first item and turns off only after the second.
        assertTrue(SDK.HaveTask());
        items.getChildAt(1).performClick();
        assertEquals("https://web.example/2", shadowOf(list).getNextStartedActivity().getDataString()); // not installed: web link
        assertFalse(SDK.HaveTask());
        await(() -> logged("a_id=item-1") && logged("a_id=item-2"));
        await(() -> "执行回调成功逻辑！".equals(ShadowToast.getTextOfLatestToast()));

        list.findViewById(R.id.thumbsup_close).performClick();
        assertTrue(list.isFinishing());
        java.lang.reflect.Field tittle = thumbsupPage.class.getDeclaredField("tittle"); // recreated in a new process
        tittle.setAccessible(true);
        // With the static title cleared, rebuilding the page from the same intent must finish it
        // at once.
        tittle.set(null, null);
        assertTrue(Robolectric.buildActivity(thumbsupPage.class, page).setup().get().isFinishing());
    }

    @Test
    public void initTakesANewClientIdAndFailsOnAReplyWithoutAppUrl() throws Exception {
        // The task has no app_url, so Init is expected to call Onfail.
        server.put("/thumbsup/task", "{\"show_aid\":\"s\",\"task\":\"true\",\"mode\":\"0\",\"data\":{\"a_id\":\"x\"}}");
        // An empty ClientId makes Init create a new one.
        SDK.ClientId = "";
        // Storage is marked mounted because the test reads the new id back through LocalDB.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Index 0 records OnSuccess and index 1 Onfail; an array lets the anonymous callback set
        // them.
        final boolean[] result = new boolean[2];
        SDK.Init(Robolectric.setupActivity(Activity.class), new SdkCallBack() {
            public void OnSuccess() {
                result[0] = true;
            }

            public void Onfail() {
                result[1] = true;
            }
        }, null);
        await(() -> result[1]);
        assertFalse(result[0]);
        // The new id must start with client- and must equal what LocalDB reads back.
        assertTrue(SDK.ClientId.startsWith("client-"));
        assertEquals(SDK.ClientId, LocalDB.readData("ClientId"));
    }

    @Test
    public void openUrlViewsAGoodLinkAndToastsABadOne() throws Exception {
        EntryMainActivity app = startDemo(LINK_TASK);
        ((TextView) app.findViewById(R.id.EditText_url)).setText(" https://site.example/p ");
        app.findViewById(R.id.OpenUrl).performClick();
        assertEquals("https://site.example/p", shadowOf(app).getNextStartedActivity().getDataString());
        // With checkActivities(true), Robolectric throws for an intent no activity resolves, so
        // the bad text reaches the demo's error toast.
        shadowOf(app.getApplication()).checkActivities(true);
        ((TextView) app.findViewById(R.id.EditText_url)).setText("no-such-link");
        app.findViewById(R.id.OpenUrl).performClick();
        await(() -> "链接地址配置有误：no-such-link".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Answers queries under the WeChat SDK's provider authority. query keeps the last
     * selectionArgs and returns no cursor; the other operations do nothing.
     */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so the test can read what the SDK sent to the provider instance that Robolectric
         * created.
         */
        static String[] args;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] selectionArgs, String o) {
            args = selectionArgs;
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void miniProgramLinkReachesTheWeChatSdk() throws Exception {
        EntryMainActivity app = startDemo(LINK_TASK);
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        installWeChat(app);
        // The text after wxMiniProgram: is split at ; and , so the args are the app id, gh_game,
        // pages/index, 1 and an empty last value.
        ThumbsTool.OpenLink(app, "wxMiniProgram:gh_game;pages/index,1");
        assertEquals("[wx_stand_in_app, gh_game, pages/index, 1, ]", Arrays.toString(WeChatProvider.args));
        ((EditText) app.findViewById(R.id.EditText_miniProgramParam)).setText(" wxMiniProgram:gh_typed;pages/shop ");
        app.findViewById(R.id.OpenMiniProgram).performClick();
        assertEquals("[wx_stand_in_app, gh_typed, pages/shop, 0, ]", Arrays.toString(WeChatProvider.args));
    }

    @Test
    public void encryptionRoundTrips() {
        // The key 2023 encodes to uppercase letters only, and the negated key decodes back to the
        // original text.
        String code = Encrypt.Encryption("thumbs-up 42", 2023);
        assertTrue(code.matches("[A-Z]+"));
        assertEquals("thumbs-up 42", Encrypt.Encryption(code, -2023));
        // isEncrypt accepts a DATA$ prefix followed by such a code.
        assertTrue(Encrypt.isEncrypt("DATA$" + code));
    }
}

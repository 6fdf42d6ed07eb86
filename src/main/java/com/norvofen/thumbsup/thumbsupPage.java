/*
 * Full-screen list page: Show stores the title, items and callback in static fields and starts
 * this activity, and Init later reads those fields to fill the title area and the item list. Show
 * has to run before the page starts, or the title is missing and the page closes itself.
 */
package com.norvofen.thumbsup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.norvofen.thumbsup.funchtion.ActivityComponent;

public class thumbsupPage extends ActivityComponent {
    public static SdkCallBack ShowListCallBack;
    public static thumbsIteamData[] IteamDatas;
    private Activity Instance;

    private static thumbsTittleData tittle ;
    /**
     * Data travels through static fields rather than the Intent, so a later Show call replaces
     * what the next page instance will display.
     */
    public static void Show(Context context,thumbsTittleData tt,thumbsIteamData[] items,SdkCallBack callBack){
        thumbsupPage. tittle = tt;
        thumbsupPage.IteamDatas = items;
        thumbsupPage.ShowListCallBack = callBack;
        Intent intent = new Intent(context,thumbsupPage.class);
        context.startActivity(intent);
    }
    @Override
    public void FitScreenSize() {
        SDK.FitScreeSize(ImageView("thumbsup_close"),50,50);
        SDK.FitScreeSize(RelativeLayout("thumbsup_tittle_bg"),-2,234);
    }

    @Override
    public void Init(Bundle savedInstanceState) {
        Instance = this;
        setContentView("thumbsup_page_layout");
        if (tittle == null) // 进程被回收后重建时没有页面数据
        {
            finish();
            return;
        }
        ShowInListView(tittle,IteamDatas);
    }

    @Override
    public void Click(String controlID) {
        // Only the close control is handled; any other control ID is ignored.
        if (controlID.equals("thumbsup_close"))
        {
            finish();
        }
    }

    private void ShowInListView(final thumbsTittleData tt, final thumbsIteamData[] lstInfo) {
        // Posted with runOnUiThread so the views are changed on the UI thread; the adapter
        // receives the saved activity reference as its context and fills the list layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // tt is not null here, because Init finishes the page before this point when the
                // title is missing.
                RelativeLayout("thumbsup_tittle_bg").setBackground(tt.picture1);
                TextView("thumbsup_tittle_note").setText(tt.title);
                LinearLayout layout =  LinearLayout("thumbsup_list_content");
                ThumbsListAdapter listAdapter = new ThumbsListAdapter(Instance,"thumbsup_list_iteam_layout",lstInfo);
                listAdapter.ShowListViewIn(layout);
            }
        });
    }
}

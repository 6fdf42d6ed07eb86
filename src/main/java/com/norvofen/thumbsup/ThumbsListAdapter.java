/*
 * Binds each list row and handles its first tap. A row shows the item icon, two note texts and one
 * of two button images chosen by isClicked, all sized through SDK.FitScreeSize against a 720x1280
 * design. A tap marks the item clicked and may end the SDK task. It then opens the item's app or
 * web link, reports the click with the SDK's package and client ids, and fires the page callback
 * on the main thread.
 */
package com.norvofen.thumbsup;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvofen.thumbsup.funchtion.ListViewCommonAdapter;
import com.norvofen.thumbsup.funchtion.Server;
import com.norvofen.thumbsup.funchtion.ThreadTool;

class ThumbsListAdapter extends ListViewCommonAdapter<thumbsIteamData> {

	public ThumbsListAdapter(Context mContext, String layoutName, thumbsIteamData[] mDatas) {
		super(mContext, layoutName, mDatas);
	}

	@Override
	public void setIteamView(thumbsIteamData data) {

		// bg
		RelativeLayout bg = (RelativeLayout) IteamView("thumbsup_layout_bg");
		bg.setBackgroundColor(Color.parseColor("#ffffff"));
		// Width -2 keeps the layout's own width; only the height is scaled.
		SDK.FitScreeSize(bg, -2, 155);

		// icon
		ImageView icon = (ImageView) IteamView("thumbsup_iteam_icon");
		icon.setImageDrawable(data.icon);
		SDK.FitScreeSize(icon, 139, 139);

		// button image
		ImageView buttonImage = (ImageView) IteamView("thumbsup_iteam_button");
		buttonImage.setImageDrawable(data.isClicked ? data.btn2 : data.btn1);
		SDK.FitScreeSize(buttonImage, 162, 93);

		// note
		TextView note1 = (TextView) IteamView("thumbsup_note1");
		note1.setText(data.note1);
		TextView note2 = (TextView) IteamView("thumbsup_note2");
		note2.setText(data.note2);

	}

	@Override
	public void setIteamClick(Context context, thumbsIteamData data) {
		// Later taps on a clicked item do nothing, so each item is opened and reported at most
		// once.
		if (!data.isClicked) {
			data.isClicked = true;

			// ——————————————————————[检查可用性]—————————————————————————
			CheckListClickable();

			// ——————————————————————[修改显示状态]—————————————————————————
			ImageView buttonImage = (ImageView) IteamView("thumbsup_iteam_button");
			buttonImage.setImageDrawable(data.btn2);

			// ——————————————————————[打开可用链接]—————————————————————————
			ThumbsTool.OpenLink(context, data.packageName, data.appUrl,data.webUrl);

			// ——————————————————————[上传服务器]—————————————————————————
			Server.SendClickState(context, SDK.PackageName,SDK.ClientId, data.a_id, null);

			// ——————————————————————[回调]—————————————————————————
			if (thumbsupPage.ShowListCallBack != null) {
				ThreadTool.RunInMainThread(new ThreadTool.ThreadPram() {
					@Override
					public void Function() {
						thumbsupPage.ShowListCallBack.OnSuccess();
					}
				});
			}
		}
	}

	/**
	 * Clears SDK.haveTask once no item in the page's list is still unclicked. Skipped when the
	 * task is already off or the page has no list.
	 */
	private void CheckListClickable() {
		if(!SDK.HaveTask() || thumbsupPage.IteamDatas == null)
			return;
		
		boolean haveTask = false;
		for(thumbsIteamData data : thumbsupPage.IteamDatas){
			if(!data.isClicked)
				haveTask = true;
		}
		if(!haveTask)
			SDK.haveTask = false;
	}
}

/*
 * Shows an ad as a translucent dialog. The ad entry stored in Redis under the key supplies the
 * link, and image.png in that key's unpacked folder supplies the picture. Tapping the image
 * reports a click and opens the link, and the X button dismisses the dialog, which reports a
 * close. Listener calls go through the overridable OnStart, OnClick and OnClose hooks, so a
 * subclass can route them to another listener type.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.Redis;

import java.io.File;

/**
 * 窗口广告页: 显示解压后的广告图片, 点击打开链接, X 关闭
 */
public class MobiAdGamePage extends Dialog {
	/**
	 * Used as a fraction of both screen width and height; a subclass changes it in its
	 * constructor, before showPage runs.
	 */
	protected float size = 0.8f;// 占屏幕的比例
	private MobiGame.MobiAdListener listener;

	public MobiAdGamePage(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public void showAd(String key, MobiGame.MobiAdListener listener) {
		// The listener is stored before showPage because OnStart fires at the end of showPage.
		this.listener = listener;
		showPage(key);
	}

	protected void showPage(String key) {
		// The entry is looked up once here, while its link is read each time the image is tapped.
		final MobiItem item = (MobiItem) Redis.get(key);
		FrameLayout root = new FrameLayout(getContext());
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// BitmapFactory.decodeFile returns null when the file is absent or can't be decoded, and
		// the image view is then left empty.
		image.setImageBitmap(BitmapFactory.decodeFile(new File(MobiGameUtils.getADPath(getContext(), key), "image.png").getPath()));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClick();
				OpenLink(getContext(), item.link);
			}
		});
		root.addView(image);
		AddCloseButton(root, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Closes are reported from the dismiss listener, so OnClose fires for the X button and for
		// any other dismissal of the dialog.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				OnClose();
			}
		});
		setContentView(root);
		show();
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// The size is applied after show(); for example, size 0.8 on a 1080×1920 screen gives an
		// 864×1536 window.
		getWindow().setLayout((int) (dm.widthPixels * size), (int) (dm.heightPixels * size));
		// OnStart fires only once the dialog is showing and sized.
		OnStart();
	}

	protected void OnStart() {
		if (listener != null)
			listener.OnAdStart();
	}

	protected void OnClick() {
		if (listener != null)
			listener.OnAdClick();
	}

	protected void OnClose() {
		if (listener != null)
			listener.OnAdClose();
	}

	/**
	 * Pins a dark "X" label to the top-right corner of root. MobiVideoActivity uses it too.
	 */
	static void AddCloseButton(FrameLayout root, View.OnClickListener click) {
		TextView close = new TextView(root.getContext());
		close.setText("X");
		close.setTextColor(Color.WHITE);
		close.setBackgroundColor(Color.DKGRAY);
		close.setPadding(24, 8, 24, 8);
		close.setOnClickListener(click);
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the link open from a context that is not an activity. Failures,
	 * such as no app being able to handle the link, are logged and not thrown.
	 */
	static void OpenLink(Context context, String link) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
}

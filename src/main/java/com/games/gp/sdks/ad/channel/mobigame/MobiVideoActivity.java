/*
 * Plays an ad video full screen in the orientation passed in the intent, then replaces it with the
 * ad's image and a close button when playback ends. The extras give the Redis key of the ad entry
 * ("link_path"), the unpacked folder that holds image.png ("img_path") and the video file
 * ("video_path"). A tap on the video or on the image opens the ad's link, and each stage is
 * reported to MobiGame's video listener when one is set.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.games.gp.sdks.ad.channel.Redis;

import java.io.File;

/**
 * 视频广告: 播放解压后的视频, 播完显示它的图片和链接
 */
public class MobiVideoActivity extends Activity {
	/**
	 * Read when the video completes and passed to OnVideoEnd, so it shows whether a tap happened
	 * during playback.
	 */
	private boolean isClick = false;
	private MobiItem item;
	private FrameLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The activity expects these extras; without "orientation", getBoolean returns false and
		// the screen is portrait.
		setRequestedOrientation(extras.getBoolean("orientation") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The entry is looked up once here, while its link is read on each tap.
		item = (MobiItem) Redis.get(extras.getString("link_path"));
		final File image = new File(MobiGameUtils.getADPath(this, extras.getString("img_path")), "image.png");
		root = new FrameLayout(this);
		final VideoView video = new VideoView(this);
		root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);
		video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Click();
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The end is reported first, and then the image replaces the video.
				if (MobiGame.GetVideoListener() != null)
					MobiGame.GetVideoListener().OnVideoEnd(isClick);
				ShowImage(image);
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (MobiGame.GetVideoListener() != null)
					MobiGame.GetVideoListener().OnVideoFail("video error " + what);
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog
				// and calls no completion listener; the activity simply closes.
				return true;
			}
		});
		video.setVideoPath(extras.getString("video_path"));
		video.start();
		// Start is reported right after start() is called, not when the first frame appears.
		if (MobiGame.GetVideoListener() != null)
			MobiGame.GetVideoListener().OnVideoStart();
	}

	private void ShowImage(File image) {
		// Removes the VideoView before the image and the X button are added.
		root.removeAllViews();
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Click();
			}
		});
		root.addView(imageView);
		MobiAdGamePage.AddCloseButton(root, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the X button reports a close; leaving the activity any other way skips
				// OnVideoClose.
				if (MobiGame.GetVideoListener() != null)
					MobiGame.GetVideoListener().OnVideoClose();
				finish();
			}
		});
	}

	private void Click() {
		// Set before the link opens; each tap reports a click and opens the link again.
		isClick = true;
		if (MobiGame.GetVideoListener() != null)
			MobiGame.GetVideoListener().OnVideoClick();
		MobiAdGamePage.OpenLink(this, item.link);
	}
}

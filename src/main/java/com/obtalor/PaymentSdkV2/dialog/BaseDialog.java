/*
 * Reads the display size once in the constructor and divides the shorter side by 720 to get scale,
 * so a size designed in 720-based pixels maps to real pixels through getWidth. The inner Util is
 * created in that same constructor after context is set, and it resolves images through that
 * context's assets and resources.
 */
package com.obtalor.PaymentSdkV2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * 支付对话框的基类：屏幕尺寸、按设计尺寸(720)缩放、读取 assets 中的图片
 */
public class BaseDialog extends Dialog {
	protected Context context;
	protected int width;
	protected int height;
	protected float scale;
	protected Util util;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		// The shorter side is used so portrait and landscape give the same factor: a 1080x1920
		// screen gives 1080 / 720 = 1.5.
		scale = Math.min(width, height) / 720f;
		util = new Util();
	}

	public int getWidth(int designWidth) {
		// Truncates toward zero: with scale 1.5, getWidth(101) is 151 (151.5 cut down).
		return (int) (designWidth * scale);
	}

	public class Util {
		public Drawable getDrawable(String path) {
			return getDrawable(path, 1f);
		}

		public Drawable getDrawable(String path, float scale) {
			// A leading assets/ is stripped because AssetManager paths are relative to the assets
			// root; paths with or without it both work.
			try (InputStream in = context.getAssets().open(path.replaceFirst("^assets/", ""))) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// Clamped to at least 1 because createScaledBitmap rejects a zero width or height,
				// which a very small scale would otherwise give.
				int w = Math.max(1, (int) (bitmap.getWidth() * scale));
				int h = Math.max(1, (int) (bitmap.getHeight() * scale));
				return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, w, h, true));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}

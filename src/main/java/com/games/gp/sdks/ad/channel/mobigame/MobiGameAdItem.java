/*
 * Plain holder for an image ad's image URL and link, with state flags that callers set.
 */
package com.games.gp.sdks.ad.channel.mobigame;

public class MobiGameAdItem {
	public String imageUrl;
	public String value;// 链接
	public boolean isGameToShow;
	public boolean isImageLoaded = false;
	public boolean needTryLoadImage = true;
}

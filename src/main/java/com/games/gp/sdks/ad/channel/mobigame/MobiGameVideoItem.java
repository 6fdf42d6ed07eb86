/*
 * Plain holder for a video ad's remote image and video URLs, link, local file paths and a
 * load-attempt counter that starts at 0.
 */
package com.games.gp.sdks.ad.channel.mobigame;

public class MobiGameVideoItem {
	public String imageUrl;
	public String videoUrl;
	public String linkPath;
	public String localVideoPath;
	public String localVideoImagePath;
	public int tryLoadTimes = 0;
}

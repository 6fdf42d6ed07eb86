package com.games.gp.sdks.ad.models;

/** 服务器的 ad_type: 0 图片, 1 视频 */
public enum PushType {
	Image, Video;

	public static PushType Parse(int type) {
		return type == 1 ? Video : Image;
	}
}

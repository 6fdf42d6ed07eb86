package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.net.ADNet;
import com.obtalor.gamecenter.sdk.offline.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MobiGameNewAdTask implements Runnable {
	private final String openAdId;
	private final String adType;// AD,OPENAD,VIDEO

	MobiGameNewAdTask(final String openAdId, String adType) {
		this.openAdId = openAdId;
		this.adType = adType;
	}

	@Override
	public void run() {
		String jsonData = new ADNet(Global.gameContext).LoadNEWLTAd(openAdId);
		try {
			JSONObject jsonValue = new JSONObject(jsonData);
			if (jsonValue != null && jsonValue.optInt("status") == 1) {
				JSONObject addata = jsonValue.getJSONObject("data");
				if (addata.has("ad_config")) {
					JSONObject reveseArray = addata.getJSONObject("ad_config");
					MobiConfigItem item = MobiConfigItem.Parse(reveseArray);
					MobiGame.ReverseConfigList.put(openAdId, item);
				}
				ArrayList<String> orderlist = new ArrayList<String>();
				if (addata.has("ad_detail")) {
					JSONArray reveseArray = addata.optJSONArray("ad_detail");
					if (reveseArray != null && reveseArray.length() > 0) {
						for (int i = 0; i < reveseArray.length(); i++) {
							JSONObject json = reveseArray.getJSONObject(i);
							List<MobiItem> item = MobiItem.Parse(json);
							if (item != null && item.size() != 0) {
								for (int k = 0; k < item.size(); k++) {
									MobiGame.ReverseList.put(
											openAdId + "_"
													+ item.get(k).resourceSequence,
											item.get(k));
									orderlist.add(item.get(k).resourceSequence
											+ "");
								}
							}
						}
						Collections.sort(orderlist);
						MobiGame.orderList.put(openAdId, orderlist);
					}
				}
				boolean sureADPathFileExists = MobiGameUtils
						.sureADPathFileExists(MobiGame.mcon, openAdId);

				if (!sureADPathFileExists) {
					ArrayList<Thread> unzips = new ArrayList<Thread>();
					for (int i = 0; i < orderlist.size(); i++) {
						final String info1 = openAdId + "_" + orderlist.get(i)
								+ ".zip";
						final String info2 = MobiGame.ReverseList.get(openAdId
								+ "_" + orderlist.get(i)).resourceFile;
						Thread unzip = new Thread(new Runnable() {
							@Override
							public void run() {

								MobiGameUtils.unZip(MobiGame.mcon, info1,
										info2, openAdId);
							}
						});
						unzip.start();
						unzips.add(unzip);
					}
					for (Thread unzip : unzips)
						unzip.join();

				} else {
					Logger.d("sureADPathFileExists:");

					if ("AD".equals(adType)) {
						MobiGame.mAdListener.OnAdReady();
					} else if ("OPENAD".equals(adType)) {
						MobiGame.mOpenAdListener.OnAdReady();
					} else {
						MobiGame.mVideoListener.OnVideoReady();
					}

					return  ;
				}

				// Check again now that the unzips have finished
				if (MobiGameUtils.sureADPathFileExists(MobiGame.mcon, openAdId)) {
					if ("AD".equals(adType)) {
						MobiGame.mAdListener.OnAdReady();
					} else if ("OPENAD".equals(adType)) {
						MobiGame.mOpenAdListener.OnAdReady();
					} else {
						MobiGame.mVideoListener.OnVideoReady();
					}
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			if ("AD".equals(adType) && MobiGame.mAdListener != null) {
				MobiGame.mAdListener.OnAdFail(e.toString());
			} else if ("OPENAD".equals(adType) && MobiGame.mOpenAdListener != null) {
				MobiGame.mOpenAdListener.OnAdFail(e.toString());
			} else if ("VIDEO".equals(adType) && MobiGame.mVideoListener != null) {
				MobiGame.mVideoListener.OnVideoFail(e.toString());
			}
		}
	}
}

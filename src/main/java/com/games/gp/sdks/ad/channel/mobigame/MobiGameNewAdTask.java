/*
 * Fetches one ad id's config and resource list, stores them in MobiGame's static maps and makes
 * sure the unzipped resources exist, then calls the ready callback of the listener that matches
 * adType. Missing resources are unzipped on one thread per sequence, and the task waits for all of
 * them before checking again. Any exception goes to the matching failure callback.
 */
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
	private final String adId;
	private final String adType;// AD,OPENAD,VIDEO

	MobiGameNewAdTask(final String adId, String adType) {
		this.adId = adId;
		this.adType = adType;
	}

	@Override
	public void run() {
		String jsonData = new ADNet(Global.gameContext).LoadNEWLTAd(adId);
		try {
			JSONObject jsonValue = new JSONObject(jsonData);
			// Only a status of 1 is handled; any other status ends the task with no callback.
			if (jsonValue != null && jsonValue.optInt("status") == 1) {
				JSONObject addata = jsonValue.getJSONObject("data");
				if (addata.has("ad_config")) {
					JSONObject configJson = addata.getJSONObject("ad_config");
					MobiConfigItem item = MobiConfigItem.Parse(configJson);
					MobiGame.ConfigList.put(adId, item);
				}
				// Stays empty when ad_detail is absent or empty; the unzip loop then starts no
				// threads.
				ArrayList<String> orderlist = new ArrayList<String>();
				if (addata.has("ad_detail")) {
					JSONArray detailArray = addata.optJSONArray("ad_detail");
					if (detailArray != null && detailArray.length() > 0) {
						for (int i = 0; i < detailArray.length(); i++) {
							JSONObject json = detailArray.getJSONObject(i);
							List<MobiItem> items = MobiItem.Parse(json);
							if (items != null && items.size() != 0) {
								for (int k = 0; k < items.size(); k++) {
									MobiGame.ItemList.put(
											adId + "_"
													+ items.get(k).resourceSequence,
											items.get(k));
									orderlist.add(items.get(k).resourceSequence
											+ "");
								}
							}
						}
						// Sorted as text, so sequences 1, 2 and 10 are ordered "1", "10", "2".
						Collections.sort(orderlist);
						MobiGame.orderList.put(adId, orderlist);
					}
				}
				// When the resources are already present, the listener is told at once and nothing
				// is unzipped.
				boolean sureADPathFileExists = MobiGameUtils
						.sureADPathFileExists(MobiGame.mcon, adId);

				if (!sureADPathFileExists) {
					ArrayList<Thread> unzips = new ArrayList<Thread>();
					for (int i = 0; i < orderlist.size(); i++) {
						final String zipName = adId + "_" + orderlist.get(i)
								+ ".zip";
						final String zipUrl = MobiGame.ItemList.get(adId
								+ "_" + orderlist.get(i)).resourceFile;
						Thread unzip = new Thread(new Runnable() {
							@Override
							public void run() {

								MobiGameUtils.unZip(MobiGame.mcon, zipName,
										zipUrl, adId);
							}
						});
						unzip.start();
						unzips.add(unzip);
					}
					// Waits for every unzip to finish before the second check.
					for (Thread unzip : unzips)
						unzip.join();

				} else {
					Logger.d("sureADPathFileExists:");

					// Any adType other than "AD" or "OPENAD" is treated as video, and these ready
					// calls do not check the listener for null.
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
				if (MobiGameUtils.sureADPathFileExists(MobiGame.mcon, adId)) {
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
			// The failure callbacks check the listener for null, and an adType other than the
			// three known values gets no failure callback.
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

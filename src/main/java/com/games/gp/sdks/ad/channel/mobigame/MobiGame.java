/*
 * Keeps the image ads, open ads and videos of one ad channel in static lists and maps, and runs
 * their loading and showing through one Handler on the main looper. An Init call stores its
 * listener and context and posts a message; the handler turns that into a MobiGameNewAdTask, which
 * fills ItemList, ConfigList and orderList for the ad id. A Show call then takes the next entry of
 * orderList in turn, copies its item into Redis and opens a page or activity for it. LoadData and
 * LoadGameInfo fetch server lists on worker threads. LoadNextImage and LoadNextVideo download one
 * item per round and post a message that starts the next round. The ready callbacks in
 * MobiGameNewAdTask read the static listener fields, so the matching Init call must have set them
 * first.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.Constants;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.ImageDownloader;
import com.games.gp.sdks.ad.util.JsonUtils;
import com.games.gp.sdks.ad.util.Utils;
import com.games.gp.sdks.ad.util.ZipFileUtils;
import com.obtalor.gamecenter.sdk.offline.Global;
import com.obtalor.gamecenter.sdk.offline.utils.SynFileDownloader;
import com.obtalor.gamecenter.sdk.offline.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobiGame {

	/**
	 * Message codes for the handler built in GetHandler; each code selects one branch of its
	 * switch.
	 */
	private static final int MSG_DATA_NO_FILL = 1;
	private static final int MSG_LOAD_IMAGE = 2;
	private static final int MSG_RELOAD_DATA = 3;
	private static final int MSG_LOAD_VIDEO = 4;
	private static final int MSG_LOAD_GAME_INFO = 5;	
	private static final int MSG_LOAD_ADDATA = 6;	
	private static final int MSG_LOAD_OPENADDATA = 7;
	private static final int MSG_LOAD_VIDEODATA = 8;
	
	/**
	 * Set the first time a loaded ad image is found, so OnAdReady fires once; nothing in this
	 * class resets it.
	 */
	private static boolean hasNotifyAdReady = false;
	private static boolean hasNotifyVideoReady = false;
	/**
	 * Shared image cache and downloader, used both to test whether an ad image is already cached
	 * and to fetch it on a worker thread.
	 */
	private static ImageDownloader downloader = new ImageDownloader(Global.gameContext);	
	
	/**
	 * Replaced as a whole by ParseOpenAd, ParseAd and ParseVideo when a non-empty server list
	 * arrives.
	 */
	private static ArrayList<MobiGameOpenAdItem> OpenAds = new ArrayList<MobiGameOpenAdItem>();
	private static ArrayList<MobiGameAdItem> Ads = new ArrayList<MobiGameAdItem>();
	private static ArrayList<MobiGameVideoItem> Videos = new ArrayList<MobiGameVideoItem>();
	/**
	 * Keyed by adId + "_" + resourceSequence and filled by MobiGameNewAdTask; the Show methods
	 * read it to pick the item they copy into Redis.
	 */
	static HashMap<String, MobiItem> ItemList = new HashMap<String, MobiItem>();
	/**
	 * One config per ad id; ShowAd reads tableScreen from it to choose the page type.
	 */
	static HashMap<String, MobiConfigItem> ConfigList = new HashMap<String, MobiConfigItem>();
	/**
	 * Per ad id, the resourceSequence values as strings, sorted as text, which sets the rotation
	 * order of the Show methods; for example, sequences 1, 2 and 10 are ordered "1", "10", "2".
	 */
	static HashMap<String, ArrayList> orderList = new HashMap<String, ArrayList>();
	/**
	 * Context from the latest Init call; MobiGameNewAdTask uses it to check and unzip resources.
	 */
	static Context mcon = null;
	
	/**
	 * Rotation cursors into orderList. One cursor per ad kind is shared by all ad ids of that
	 * kind, and it goes back to zero once it reaches the list size.
	 */
	private static int adIndex=0;
	private static int videoIndex=0;
	private static int openAdIndex=0;	
	/**
	 * Stops LoadData from starting a second fetch thread while one is running.
	 */
	private static boolean isLoading = false;
	/**
	 * Set once any server list has been parsed; until then the CanShow methods return true.
	 */
	private static boolean isAlreadyGetServerData = false;
	private static boolean isRequestGameInfo = false;
	private static boolean isAlreadyGetGMGData = false;	
	/**
	 * Counts the delayed retries of LoadData; it is never reset, so at most 3 retries happen per
	 * process.
	 */
	private static int ReloadTimes = 0;
	/**
	 * Created on first use by GetHandler.
	 */
	private static Handler mHandler = null;
	
	public interface MobiVideoListener{
		public void OnVideoStart();
		public void OnVideoFail(String msg);
		public void OnNoFill();		
		public void OnVideoClick();
		public void OnVideoReady();
		public void OnVideoEnd(boolean isClick);
		public void OnVideoClose();		
	}

	public interface MobiAdListener{
		public void OnAdStart();
		public void OnAdFail(String msg);		
		public void OnAdClick();
		public void OnNoFill();
		public void OnAdReady();
		public void OnAdClose();		
		public void ImageNotLoaded();
	}
	
	public interface MobiOpenAdListener{
		public void OnAdStart();
		public void OnAdFail(String msg);		
		public void OnAdClick();		
		public void OnAdReady();
		public void OnAdClose();
	}
	
	/**
	 * Each Init call replaces the listener of its kind, so callbacks go to the most recent caller.
	 */
	static MobiAdListener mAdListener;
	static MobiVideoListener mVideoListener;
	static MobiOpenAdListener mOpenAdListener;
	
	/**
	 * With no network, the failure is reported at once. Otherwise only one load message can wait
	 * in the queue, so a second call made before the handler runs keeps the first ad id and drops
	 * its own.
	 */
	public static void InitOpenAd(final Context con,final String adid,MobiOpenAdListener _openadListener) {
		mOpenAdListener = _openadListener;
		mcon = con;
		Logger.d("loadOpenAd:");
		if (!Utils.isNetworkAvailable(con ) ) {
			_openadListener.OnAdFail("无网络");
		} else {
			if (!GetHandler().hasMessages(MSG_LOAD_OPENADDATA)) {
				Message msg = new Message();
				msg.what = MSG_LOAD_OPENADDATA;
				msg.obj = adid;
				GetHandler().sendMessage(msg);
			}
		}
	}
	
	/**
	 * Same flow as InitOpenAd for image ads: report the failure right away when offline, otherwise
	 * queue a single MSG_LOAD_ADDATA that carries the ad id.
	 */
	public static void InitAd(final Context con,final String adid,MobiAdListener _adListener) {
		mAdListener = _adListener;
		mcon = con;
		Logger.d("loadAd:");
		if (!Utils.isNetworkAvailable(con ) ) {
			mAdListener.OnAdFail("无网络");
		} else {
			if (!GetHandler().hasMessages(MSG_LOAD_ADDATA)) {
				Message msg = new Message();
				msg.what = MSG_LOAD_ADDATA;
				msg.obj = adid;
				GetHandler().sendMessage(msg);
			}
		}
	}
	
	/**
	 * Same flow for videos, queuing at most one MSG_LOAD_VIDEODATA at a time.
	 */
	public static void InitVideo(final Context con,final String adid,MobiVideoListener _videoListener) {
		mVideoListener = _videoListener;
		mcon = con;
		Logger.d("loadAd:");
		if (!Utils.isNetworkAvailable(con ) ) {
			mVideoListener.OnVideoFail("无网络");
		} else {
			if (!GetHandler().hasMessages(MSG_LOAD_VIDEODATA)) {
				Message msg = new Message();
				msg.what = MSG_LOAD_VIDEODATA;
				msg.obj = adid;
				GetHandler().sendMessage(msg);
			}
		}
	}
	
	public static MobiVideoListener GetVideoListener() {
		return mVideoListener;
	}
	
	/**
	 * True when at least one video item, whose target is not installed, has a cached video and
	 * image that pass the checks in GetItemByVideoStatus.
	 */
	public static boolean IsVideoReady() {
		return GetItemByVideoStatus(true) != null;
	}
	
	/**
	 * Also true before the first server response, so callers may try to show while data is still
	 * pending.
	 */
	public static boolean CanShowVideo() {
		return Videos.size() > 0 || !isAlreadyGetServerData;
	}
	
	/**
	 * Any failure is caught and passed to OnVideoFail, for example no orderList entry for adid or
	 * a missing unzipped media file.
	 */
	public static void ShowVideo(Context con,String adid) {
		try { 
			
		ArrayList<String> adorderlist=orderList.get(adid);
        
        // With 3 entries and videoIndex at 3, this show uses entry 0.
        if (videoIndex>=adorderlist.size()){
        	videoIndex = 0;
        }
        
        // Publishes the chosen item and the ad id's config under keys built from adid and the
        // sequence; adid "v1" with sequence "2" gives "v1_2" and "v1_2_config".
        Redis.setKey(adid+"_"+adorderlist.get(videoIndex)+"_config", ConfigList.get(adid));
        Redis.setKey(adid+"_"+adorderlist.get(videoIndex), ItemList.get(adid+"_"+adorderlist.get(videoIndex))); 
        
		Bundle bundle = new Bundle();
		// The video path comes from the unzipped resources stored under the same "adid_sequence"
		// key.
		bundle.putString("video_path",
				new ZipFileUtils(con).readGuidemedia(adid+"_"+adorderlist.get(videoIndex)).getAbsolutePath());
		bundle.putString("img_path",adid+"_"+adorderlist.get(videoIndex));
		bundle.putString("link_path",adid+"_"+adorderlist.get(videoIndex));
		bundle.putBoolean("orientation", Utils.islandspace(con));
		
		Intent intent = new Intent(con, MobiVideoActivity.class);
		intent.putExtras(bundle);
		con.startActivity(intent);
		
		Logger.d("LoadNextImage="+Redis.getString(adid+"_"+adorderlist.get(videoIndex)+"_url", "1"));
		// The cursor moves only after the activity has started; an exception earlier leaves it on
		// the same entry.
		videoIndex++;
	
		} catch (Exception e) {
			Logger.printStackTrace(e);
			if (mVideoListener != null)
				mVideoListener.OnVideoFail(e.toString());
		}
	}
	
	/**
	 * A value that starts with "http" is cut to the text after its last "/", which is then checked
	 * as an installed package name; any other value is checked as given.
	 */
	private static boolean isIntalledByUrl(String url) {
		String pkgName = url;
		if (pkgName.startsWith("http")) {
			pkgName = pkgName.substring(pkgName.lastIndexOf("/") + 1);
		}
		return Tools.isInstall(Global.gameContext, pkgName);
	}
	
	/**
	 * Scans Videos, skipping items whose link target is installed. With true, it collects items
	 * whose cached files pass the checks and sets their local paths. With false, it collects items
	 * that still need downloading and have fewer than 3 failed tries. Returns one item at random,
	 * or null.
	 */
	private static MobiGameVideoItem GetItemByVideoStatus(boolean isVideoDownload) {
		ArrayList<MobiGameVideoItem> items = new ArrayList<MobiGameVideoItem>();
		for (int i=0; i<Videos.size(); i++) {
			MobiGameVideoItem item = Videos.get(i);
			if (item != null && !isIntalledByUrl(item.linkPath)) {
				boolean isItemResDownload = false;
				// Folder layout shared with LoadNextVideo: external storage when an SD card is
				// present, otherwise the app data directory, then PATH_APP_VIDEO and one subfolder
				// per video.
				String folderPath = Constants.PATH_APP_VIDEO;
				if (Tools.hasSdCard(AdSDKApi.GetContext())) {
					folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + folderPath;
				} else {	
					folderPath = "/data/data/" + AdSDKApi.GetContext().getPackageName() + "/" + folderPath;
				}
						
				// 创建所需文件的路径
				String url = item.videoUrl;
				url = url.replace("\\", "/");
				// A videoUrl ending in "/clip01.mp4" gives the subfolder "clip01". A file name
				// with no dot makes lastIndexOf return -1, and substring then throws.
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				String simpleName = fileName.substring(0, fileName.lastIndexOf("."));
				File resFolder = new File(folderPath, simpleName);
				File videoFile = new File(resFolder, "video.mp4");
				File imageFile = new File(resFolder, "image.png");
				if (resFolder.exists()) {
					Bitmap bitmap = null;
					if (videoFile.exists() && imageFile.exists()) {
						// The length saved after the last finished download must equal the file's
						// current length, so a partly written video.mp4 is not counted as ready.
						long videoFileSize = DataCenter.GetIntFromSp("res_"+simpleName+"_video", 0);
						if (videoFileSize == videoFile.length()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
				            options.inJustDecodeBounds = true; 
				            bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
				            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
				            
				            } else {
				            	// The flag is set only in this branch, reached when the decode
				            	// result is null or has no positive size.
				            	isItemResDownload = true;
				            }
						}
					}
					if (bitmap != null) {
						try {
							bitmap.recycle();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// Folders whose resources did not pass the checks are marked for deletion when the
				// VM exits.
				if (!isItemResDownload) {
					resFolder.deleteOnExit();
				}
				
				// Local paths are set on every scanned item in this mode, whether or not it is
				// selected.
				if (isVideoDownload) {
					item.localVideoImagePath = imageFile.getPath();
					item.localVideoPath = videoFile.getPath();
					if (isItemResDownload) {		            
			            items.add(item);
					}
				} else {
	            	if (!isItemResDownload) {
	            		if (item.tryLoadTimes < 3) {
	            			items.add(item);
	            		}						
					}
				}
			}				
		}
		
		return (items.size() == 0 ? null : items.get(new Random().nextInt(items.size())));	
	}
	
	/**
	 * Fires OnVideoReady once, as soon as a ready item exists. Then it downloads one pending item
	 * on a worker thread, and that thread posts MSG_LOAD_VIDEO, which calls this method again.
	 * Rounds continue as long as GetItemByVideoStatus(false) finds an item.
	 */
	private static void LoadNextVideo() {
		Logger.d("LoadNextVideo");
		if (!hasNotifyVideoReady) {
			MobiGameVideoItem _item = GetItemByVideoStatus(true);
			if (_item != null) {
				if (mVideoListener != null)
					mVideoListener.OnVideoReady();
				hasNotifyVideoReady = true;
			}									
		}
		
		final MobiGameVideoItem item = GetItemByVideoStatus(false);
		if (item != null) {
			new Thread(new Runnable() {							
				@Override
				public void run() {	
					
					Logger.d("LoadNextVideo start Video :"+item.videoUrl);
					
					// 创建视频文件夹
					String folderPath = Constants.PATH_APP_VIDEO;
					if (Tools.hasSdCard(AdSDKApi.GetContext())) {
						folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + folderPath;
					} else {	
						folderPath = "/data/data/" + AdSDKApi.GetContext().getPackageName() + "/" + folderPath;
					}
							
					// 创建所需文件的路径
					String url = item.videoUrl;
					url = url.replace("\\", "/");
					String fileName = url.substring(url.lastIndexOf("/") + 1);
					String simpleName = fileName.substring(0, fileName.lastIndexOf("."));
					File resFolder = new File(folderPath, simpleName);
					if (!resFolder.exists()) {
						resFolder.mkdirs();
					}
					File videoFile = new File(resFolder, "video.mp4");
					File imageFile = new File(resFolder, "image.png");
					
				    
					// 先下载视频
					folderPath = resFolder.getPath();
					// Downloads are written to a tmp subfolder and then renamed into place, so
					// video.mp4 only appears once a download has finished.
					String tmpPath = new File(folderPath, "tmp").getPath();
					boolean isVideoFileValidate = false;
					if (videoFile.exists()) {
						long videoFileSize = DataCenter.GetIntFromSp("res_"+simpleName+"_video", 0);
						// A stored length that does not match means an incomplete or replaced
						// file, which is deleted and downloaded again.
						if (videoFileSize != videoFile.length()) {
							videoFile.delete();
						} else {
							isVideoFileValidate = true;
						}
					}
					
					if (!isVideoFileValidate) {
						if (!videoFile.getParentFile().exists()) {
							try {
								videoFile.getParentFile().mkdirs();
							} catch (Exception e) {
								Logger.printStackTrace(e);
							}
						}
						File tempFolder = new File(tmpPath);
						if (!tempFolder.exists()) {
							try { 
								tempFolder.mkdirs();
							} catch (Exception e) {
								Logger.printStackTrace(e);
							}
						}
						SynFileDownloader downloader = new SynFileDownloader(videoFile.getName(), url, tmpPath);
			            downloader.download();
			            File tmpVideoFile = new File(tmpPath, videoFile.getName());
			            if (tmpVideoFile.exists()) {
			            	tmpVideoFile.renameTo(videoFile);
			            	// Records the finished length as an int for the size checks that
			            	// follow.
			            	DataCenter.SetIntToSp("res_"+simpleName+"_video", (int)videoFile.length());
			            	isVideoFileValidate = true;
			            } else {
			            	// Each failed video download counts toward the limit of 3 tries
			            	// checked by GetItemByVideoStatus(false).
			            	item.tryLoadTimes++;
			            	isVideoFileValidate = false;
			            }
			            
					}
					
					
					if(isVideoFileValidate){
						Logger.d("LoadNextVideo start Image :"+item.imageUrl);

						// 下载图片
						String imageUrl = item.imageUrl;
						imageUrl = imageUrl.replace("\\", "/");
						boolean isImageValidate = false;
						if (videoFile.exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
				            options.inJustDecodeBounds = true; 
				            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
				            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
				            	isImageValidate = true;
				            }	
				            if (bitmap != null) {
								try {
									bitmap.recycle();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
				            
						}
						
						// The image is downloaded only when the existing image.png does not decode
						// to a positive size.
						if (!isImageValidate) {
	
							SynFileDownloader downloader = new SynFileDownloader(imageFile.getName(), imageUrl, tmpPath);
				            downloader.download();
				            File tmpImageFile = new File(tmpPath, imageFile.getName());
				            if (tmpImageFile.exists()) {
				            	item.tryLoadTimes++;
				            	
				            	tmpImageFile.renameTo(imageFile);				            		
				            } 
				            
							item.localVideoPath = videoFile.getPath();
							item.localVideoImagePath = imageFile.getPath();
	
				            
						}
              
					
					
					}

					
					// Posted whether the download worked or not, so the loop always moves on to
					// the next pending item.
					GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
				}
			}).start();
		}
	}
	
	/**
	 * True when some image ad whose target is not installed has its image loaded.
	 */
	public static boolean IsAdReady() {
		return GetItemByImageStatus(true) != null;
	}
	
	/**
	 * Also true before the first server response.
	 */
	public static boolean CanShowAd() {
		return Ads.size() > 0 || !isAlreadyGetServerData;
	}
	
	/**
	 * With true, picks among open ads whose image is loaded. With false, picks among those not
	 * loaded that are still marked for retry. Installed targets are skipped, and the choice is
	 * random, or null when nothing matches.
	 */
	private static MobiGameOpenAdItem GetItemByOpenImageStatus(boolean isImageLoaded) {
		ArrayList<MobiGameOpenAdItem> items = new ArrayList<MobiGameOpenAdItem>();
		for (int i=0; i<OpenAds.size(); i++) {
			MobiGameOpenAdItem item = OpenAds.get(i);
			if (item != null && !isIntalledByUrl(item.value)) {
				if (isImageLoaded) {
					if (item.isImageLoaded) {
						items.add(item);
					}
				} else {
					if (!item.isImageLoaded && item.needTryLoadImage) {
						items.add(item);
					}
				}					
			}
		}
		
		return (items.size() == 0 ? null : items.get(new Random().nextInt(items.size())));	
	} 
	
	/**
	 * Same selection as GetItemByOpenImageStatus, applied to the Ads list.
	 */
	private static MobiGameAdItem GetItemByImageStatus(boolean isImageLoaded) {
		ArrayList<MobiGameAdItem> items = new ArrayList<MobiGameAdItem>();
		for (int i=0; i<Ads.size(); i++) {
			MobiGameAdItem item = Ads.get(i);
			if (item != null && !isIntalledByUrl(item.value)) {
				if (isImageLoaded) {
					if (item.isImageLoaded) {
						items.add(item);
					}
				} else {
					if (!item.isImageLoaded && item.needTryLoadImage) {
						items.add(item);
					}
				}					
			}
		}				
		return (items.size() == 0 ? null : items.get(new Random().nextInt(items.size())));	
	}
	
	/**
	 * Rotates through orderList like ShowVideo, publishes the item and config to Redis, then shows
	 * the open-ad page; any exception, such as an unknown adid, goes to OnAdFail.
	 */
	public static void showOpenAd(Context con ,String adid) {
		Logger.d(" LTAD showOpenAd");
		try { 
				
			ArrayList<String> adorderlist=orderList.get(adid);
	        
	        if (openAdIndex>=adorderlist.size()){
	        	openAdIndex = 0;
	        }
							
			Redis.setKey(adid+"_"+adorderlist.get(openAdIndex), ItemList.get(adid+"_"+adorderlist.get(openAdIndex))); 
					
			Redis.setKey(adid+"_"+adorderlist.get(openAdIndex)+"_config", ConfigList.get(adid));
			
			Logger.d(" LTAD showOpenAd==>"+adid+"_"+adorderlist.get(openAdIndex));
			
			MobiOpenAdGamePage gamePage = new MobiOpenAdGamePage(con);
			gamePage.showOpenAd(adid+"_"+adorderlist.get(openAdIndex),mOpenAdListener);
				
			Logger.d("LoadNextImage="+Redis.getString(adid+"_"+adorderlist.get(openAdIndex)+"_url", "1"));
			
			openAdIndex++;
		
			} catch (Exception e) {
				Logger.printStackTrace(e);
				if (mOpenAdListener != null)
					mOpenAdListener.OnAdFail(e.toString());
			}
	}
	
	/**
	 * A tableScreen of 0 selects the full-screen page; any other value selects MobiAdGamePage.
	 * Only the item is published to Redis here, and a missing config for adid throws and is
	 * reported through OnAdFail.
	 */
	public static void ShowAd(Context con,String adid) {
		try { 
			
		ArrayList<String> adorderlist=orderList.get(adid);
        
        if (adIndex>=adorderlist.size()){
        	adIndex = 0;
        }
				
		Redis.setKey(adid+"_"+adorderlist.get(adIndex), ItemList.get(adid+"_"+adorderlist.get(adIndex))); 
			
		if(ConfigList.get(adid).tableScreen==0){
			MobiFullScreenAdGamePage gamePage = new MobiFullScreenAdGamePage(con);
			gamePage.showAd(adid+"_"+adorderlist.get(adIndex),mAdListener);				
		} else {
			MobiAdGamePage gamePage = new MobiAdGamePage(con);
			gamePage.showAd(adid+"_"+adorderlist.get(adIndex),mAdListener);	
		}
			
		Logger.d("LoadNextImage="+Redis.getString(adid+"_"+adorderlist.get(adIndex)+"_url", "1"));
		adIndex++;
	
		} catch (Exception e) {
			Logger.printStackTrace(e);
			if (mAdListener != null)
				mAdListener.OnAdFail(e.toString());
		}
	}
	
	/**
	 * Fires OnAdReady once, when a loaded image first exists, then fetches one pending image on a
	 * worker thread and posts MSG_LOAD_IMAGE to start the next round.
	 */
	private static void LoadNextImage() {
		Logger.d("LoadNextImage");	
		if (!hasNotifyAdReady) {
			MobiGameAdItem _item = GetItemByImageStatus(true);
			if (_item != null) {
				if (mAdListener != null)
					mAdListener.OnAdReady();
				hasNotifyAdReady = true;
			}									
		}
		final MobiGameAdItem item = GetItemByImageStatus(false);
		if (item != null) {
			new Thread(new Runnable() {							
				@Override
				public void run() {	
					Logger.d("LoadNextImage start:" + item.imageUrl);
					Bitmap bitmap = downloader.getAdPic(item.imageUrl);
					Logger.d("LoadNextImage start:" + item.imageUrl+" , "+(bitmap!=null));
					if (bitmap != null) {
						item.isImageLoaded = true;
					} else {

						// The retry mark is cleared only when the network is up, so a failure
						// while offline leaves the item eligible to be tried again.
						if(Utils.isNetworkAvailable(Global.gameContext)){
							item.needTryLoadImage = false;
						}
					}
					GetHandler().sendEmptyMessage(MSG_LOAD_IMAGE);
				}
			}).start();
		}
	}
	
	/**
	 * A null or empty list leaves the current Ads untouched. Otherwise Ads is rebuilt from the
	 * items whose target is not installed, with already cached images marked as loaded. The image
	 * loop starts only when an ad listener is set.
	 */
	private static void ParseAd(ArrayList<MobiGameAdItem> list) {
		if (list == null || list.size() == 0)
			return;
		try {
			Ads.clear();
			for (int i=0; i<list.size(); i++) {
				MobiGameAdItem item = list.get(i);
				if (!isIntalledByUrl(item.value)) {
					item.isGameToShow = false;
					if (downloader.isHasFile(item.imageUrl)) {
						item.isImageLoaded = true;
					}
					Ads.add(item);
				}
			}
			
			if (mAdListener != null)
				GetHandler().sendEmptyMessage(MSG_LOAD_IMAGE);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
	
	/**
	 * A null or empty list keeps the current Videos; otherwise they are replaced by the items
	 * whose link target is not installed, and the video loop starts when a video listener is set.
	 */
	private static void ParseVideo(ArrayList<MobiGameVideoItem> datas) {
		if (datas == null || datas.size() == 0)
			return;
		try {
			Videos.clear();
			
			for (int i=0; i<datas.size(); i++) {
				MobiGameVideoItem item = datas.get(i);
				if (item != null && !isIntalledByUrl(item.linkPath)) {
					Videos.add(item);
				}
			}
			if (mVideoListener != null)
				GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
	
	/**
	 * Fetches the list for openadid on a worker thread and passes the parsed items to ParseOpenAd;
	 * parse errors are printed and dropped.
	 */
	public static void loadAdData(String adtype,final String openadid)
	{		
		Logger.d("loadOpenAd:"+openadid);
			new Thread(new Runnable() {				
				@Override
				public void run() {					
					String jsonData = new ADNet(Global.gameContext).LoadNEWLTAd(openadid);					
					Logger.d("loadNewAdData OnResultReady = " + jsonData);
					
					try {						
						JSONObject jsonValue = new JSONObject(jsonData);							
						if (jsonValue != null) 
						{													
									JSONArray adArray = jsonValue.optJSONArray("data");
									if (adArray==null || adArray.length() == 0) {
										
									} else {
										ArrayList<MobiGameOpenAdItem> ItemTmps=new ArrayList<MobiGameOpenAdItem>();
										for (int i = 0; i < adArray.length(); i++) {
											JSONObject json = adArray.getJSONObject(i);
												MobiGameOpenAdItem item = MobiGameOpenAdItem.Parse(json);
												if (item != null) 
												{												
													ItemTmps.add(item);
												}										
										}
										ParseOpenAd(ItemTmps);
										isAlreadyGetServerData = true;
									} 								
						} 				
						
				} 
				
				 catch (Exception e) {					
					e.printStackTrace();
				}
			}				
			 }).start();				
	}
	
	/**
	 * Runs MobiGameNewAdTask on a new thread; adtype decides which listener gets the ready or fail
	 * callback.
	 */
	public static void loadNewAdData(String adtype,String adid)
	{	
		Logger.d("loadNewAdData: adtype="+adtype+",adid="+adid);
		new Thread(new MobiGameNewAdTask(adid,adtype)).start();
	}
	
	/**
	 * Does nothing while a request is marked running or once data has arrived. When offline, or
	 * when the response is empty, it schedules itself again in 60 s and replaces any retry already
	 * pending.
	 */
	public static void LoadGameInfo(){
		
		Logger.d("isRequestGameInfo:" + isRequestGameInfo);
		Logger.d("isAlreadyGetGMGData:" + isAlreadyGetGMGData);
		Logger.d("Tools.isNetWorking(AdSDKApi.GetContext()):" + Utils.isNetworkAvailable(AdSDKApi.GetContext()));
		if (!isRequestGameInfo && !isAlreadyGetGMGData) {
			if (!Utils.isNetworkAvailable(AdSDKApi.GetContext())) {
				GetHandler().removeMessages(MSG_LOAD_GAME_INFO);
				GetHandler().sendEmptyMessageDelayed(MSG_LOAD_GAME_INFO, 60 * 1000);
			} else {
				new Thread(new Runnable() {				
					@Override
					public void run() {
						isRequestGameInfo = true;
						String jsonData = new ADNet(Global.gameContext).GetGMGInfo(Tools.isPortrait(Global.gameContext));  		  			
				  		if("".equals(jsonData)){
				  			isRequestGameInfo = false;
				  			GetHandler().removeMessages(MSG_LOAD_GAME_INFO);
							GetHandler().sendEmptyMessageDelayed(MSG_LOAD_GAME_INFO, 60 * 1000);	
				  		}else{
				  			List<GameShowData>datas = new ArrayList<GameShowData>();
				  			try {						
				  					JSONObject jsonValue = new JSONObject(jsonData);							
				  					if (jsonValue != null) {
				  						JSONArray adArray = jsonValue.optJSONArray("data");
				  						if (adArray == null || adArray.length() == 0) {
				  							
				  						} else {

				  							// Marked as fetched before the items are parsed, so an
				  							// error later in the loop still stops further
				  							// requests.
				  							isAlreadyGetGMGData = true;
				  							for (int i = 0; i < adArray.length(); i++) {
				  								JSONObject json = adArray.getJSONObject(i);
				  								GameShowData item = GameShowData.Parse(json);
				  								if(item == null){
				  									Logger.d("item null");
				  								}else{
				  									Logger.d("addPushData "+item.icon);
				  									// Every parsed item is added to push data, but only
				  									// items whose package is not installed go into the
				  									// list passed to SetInnerPushDatas.
				  									AdSDKApi.addPushData(item);
				  									if (!isIntalledByUrl(item.packageName)) {

				  										datas.add(item);
				  									} 
				  								}				  								
				  							}
				  							AdSDKApi.SetInnerPushDatas(datas);
				  						}
				  					}
				  			} catch (Exception e) {
									Logger.printStackTrace(e);
							}
				  			
				  			   GetHandler().removeMessages(MSG_LOAD_GAME_INFO);
				  			   isRequestGameInfo = false;
				  		}
		           }
				}).start();
			}
		}			
	}
	
	/**
	 * Returns when offline or when a fetch is already running. The worker thread sends entries
	 * whose ad_type is Video to ParseVideo and all other entries to ParseAd.
	 */
	public static void LoadData() {
		if (!Utils.isNetworkAvailable(AdSDKApi.GetContext()))
			return;
		if (isLoading)
			return;
		new Thread(new Runnable() { 			
			@Override
			public void run() {
				isLoading = true;
				String jsonData = new ADNet(Global.gameContext).LoadGMGAd(Tools.isPortrait(Global.gameContext));  
				try {
					JSONObject jsonValue = new JSONObject(jsonData);							
					if (jsonValue != null) {
						JSONArray adArray = jsonValue.optJSONArray("data");
						if (adArray == null || adArray.length() == 0) {
							
						} else {
							ArrayList<MobiGameAdItem> AdTmps = new ArrayList<MobiGameAdItem>();
							ArrayList<MobiGameVideoItem> VideoTmps = new ArrayList<MobiGameVideoItem>();
							for (int i = 0; i < adArray.length(); i++) {
								JSONObject json = adArray.getJSONObject(i);
								ServerDataItem item = ServerDataItem.Parse(json);
								if (item.ad_type == PushType.Video) {
									MobiGameVideoItem video = new MobiGameVideoItem();
									video.imageUrl = item.image;
									video.videoUrl = item.video_link;
									video.linkPath = item.issue_link;
									VideoTmps.add(video);
								} else {
									MobiGameAdItem ad = new MobiGameAdItem();
									ad.imageUrl = item.image;
									ad.value = item.issue_link;
									ad.isGameToShow = false;
									AdTmps.add(ad);
								}
							}
							ParseAd(AdTmps);
							ParseVideo(VideoTmps);
							isAlreadyGetServerData = true;
						}
					}
				} catch (Exception e) {e.printStackTrace();}
				
				// When nothing has ever been parsed, reports no fill and retries after 10 s;
				// ReloadTimes values 0, 1 and 2 each schedule one retry, and at 3 none is
				// scheduled.
				if (!isAlreadyGetServerData) {
					GetHandler().sendEmptyMessage(MSG_DATA_NO_FILL);
					if (ReloadTimes < 3) {
						ReloadTimes++;
						GetHandler().sendEmptyMessageDelayed(MSG_RELOAD_DATA, 10 * 1000);
					}
				}
				isLoading = false;
			}
		}).start();
	}
	
	/**
	 * Created lazily on the main looper, so every message branch, including the start of each
	 * download round, runs on the main thread.
	 */
	private static Handler GetHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_LOAD_IMAGE:
						LoadNextImage();
						break;
					case MSG_DATA_NO_FILL:
						if (mAdListener != null)
							mAdListener.OnNoFill();
						break;
					case MSG_RELOAD_DATA:
						LoadData();
						break;
					case MSG_LOAD_VIDEO:
						LoadNextVideo();
						break;
					case MSG_LOAD_GAME_INFO:
						LoadGameInfo();
						break;
					case MSG_LOAD_ADDATA:
						loadNewAdData("AD",msg.obj.toString());
						break;
					case MSG_LOAD_OPENADDATA:
						loadNewAdData("OPENAD",msg.obj.toString());
						break;
					case MSG_LOAD_VIDEODATA:
						loadNewAdData("VIDEO",msg.obj.toString());
						break;
					default:						
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		return mHandler;
	}
	
	
	/**
	 * Missing fields become empty strings, and a missing ad_type is parsed from 0.
	 */
	static class ServerDataItem {
		
		public String remark;		
		public String image;		
		public String banner;		
		public String video_link;		
		public String issue_link;		
		public PushType ad_type;		
		public String url_scheme;
		
		public static ServerDataItem Parse(JSONObject json) {
			if (json == null)
				return null;
			ServerDataItem item = new ServerDataItem();
			item.remark = JsonUtils.GetString(json, "remark", "");
			item.image = JsonUtils.GetString(json, "image", "");
			item.banner = JsonUtils.GetString(json, "banner", "");
			item.video_link = JsonUtils.GetString(json, "video_link", "");
			item.issue_link = JsonUtils.GetString(json, "issue_link", "");
			item.ad_type = PushType.Parse(JsonUtils.GetInt(json, "ad_type", 0));
			item.url_scheme = JsonUtils.GetString(json, "url_scheme", "");
			return item;
		}
	}

	

	/**
	 * Like ParseAd, but isImageLoaded is always set from the cache check, true or false. It then
	 * posts MSG_LOAD_IMAGE when an open-ad listener is set.
	 */
	private static void ParseOpenAd(ArrayList<MobiGameOpenAdItem> list) {
		if (list == null || list.size() == 0)
			return;
		try {
			OpenAds.clear();
			for (int i=0; i<list.size(); i++) {
				MobiGameOpenAdItem item = list.get(i);
				if (!isIntalledByUrl(item.value)) {
					item.isGameToShow = false;
					item.isImageLoaded = downloader.isHasFile(item.imageUrl);
					OpenAds.add(item);
				
				}
			}
			
			if (mOpenAdListener != null)
				GetHandler().sendEmptyMessage(MSG_LOAD_IMAGE);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
	
	
}

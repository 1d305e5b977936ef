/*
 * Loads the home-page banner entries and their images, and supplies the banner widget with an
 * image loader. loadBanners first reads the JSON list cached in IMJIni under "banners". Only when
 * that cache is empty does it post a request to the banner URL, then parse the response and store
 * it back with a timestamp. Each path puts the list in the shared static g_listBanner, checks each
 * image's local copy against its MD5, and signals MSG_BANNER_READY. MyImageLoader later shows the
 * local file when one is present and otherwise loads the remote URL.
 */
package com.selrabex.imjyinid.mainbanner;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJMD5;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.view.IMJResource;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.NomediaCreator;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.HomeBannerEntity;
import com.selrabex.imjyinid.imjwidget.RoundImageView;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.net.IMJNetUtil;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainBannerUtils {

	/**
	 * Written by both load paths, including from the HTTP callback; it stays null until a list
	 * parses, so readers must handle null.
	 */
	static public ArrayList<HomeBannerEntity> g_listBanner;

	/**
	 * A non-empty cache is used without contacting the server, and a cache that fails to parse is
	 * ignored silently with no ready message sent.
	 */
	static public void loadBanners(Activity mainActivity, Handler msgHandler) {
		String bannerContent = IMJIni.getInstance().getString("banners", "");
		if (IMJString.isEmpty(bannerContent)) {
			loadBannerFromCloud(mainActivity, msgHandler);
		} else {
			try {
				ArrayList<HomeBannerEntity> banners = new Gson().fromJson(bannerContent,new TypeToken<ArrayList<HomeBannerEntity>>() {}.getType());
				if (banners != null) {
					for (HomeBannerEntity banner : banners) {
						checkLocalJpg(banner);
					}
					g_listBanner = banners;
					msgHandler.sendEmptyMessage(IMJLibConfig.MSG_BANNER_READY);
				}
			} catch (Exception e) {
			}
		}
	}

	private static void loadBannerFromCloud(Activity mainActivity, Handler msgHandler) {
		try {
			// With no activity or no network, no request is made and the handler gets no ready
			// message.
			if ((mainActivity == null) || (!IMJNetUtil.isNetworkAvailable(mainActivity))) {
				Clog.v(IMJResource.getString(R.string.nonet));
				return;
			}
			Clog.v("广告:下载云端列表");
			// 下载广告列表
			IMJHttpArgs args = new IMJHttpArgs();
			args.put("partnerid", "COMMON");
			args.put("zone", IMJConfig.zone);
			AsyncHttpUtil.requestByPost(mainActivity, IMJConfig.urlBanner, args, new AsyncHttpCallback() {
				@Override
				public void onResponse(final String responses) {
					// A null body, or one with the authentication-failure text, is dropped without
					// caching or notifying.
					if ((responses == null) || (responses.contains("认证失败"))) {
						return;
					}
					// Timestamp of this response, saved as banner_update next to the cached JSON.
					long l = IMJString.parseStringToLong(IMJString.getTimeStampStr());
					Clog.v("广告:应答--" + l);
					ArrayList<HomeBannerEntity> banners;
					try {
						banners = new Gson().fromJson(responses,new TypeToken<ArrayList<HomeBannerEntity>>() {}.getType());
					} catch (Exception e) {
						Clog.v("Load Banner:" + e.getMessage());
						return;
					}
					// Only a non-null parse replaces the global list and the cache, but the ready
					// message below is sent either way, so listeners may see the previous list.
					if (banners != null) {
						for (HomeBannerEntity banner : banners) {
							checkLocalJpg(banner);
						}
						g_listBanner = banners;
						// The raw response text is cached rather than a re-serialized list, so the
						// next loadBanners parses exactly what the server sent.
						IMJIni.getInstance().setStr("banners", responses).setLong("banner_update", l).commit();
					}
					msgHandler.sendEmptyMessage(IMJLibConfig.MSG_BANNER_READY);
				}
			});
		} catch (Exception e) {
			Clog.v("Load Banner:" + e.getMessage());
			return;
		}
	}

	/**
	 * Starts a download into the misc directory unless a local copy exists whose MD5 matches the
	 * entry's, ignoring case.
	 */
	static private void checkLocalJpg(HomeBannerEntity banner) {
		String fName = banner.getImgId();
		String md5 = banner.getMd5();
		String url = banner.getImgUrl();
		// The image id and ".jpg" are appended straight onto the misc path, so id "a1" gives
		// miscPath + "a1.jpg".
		String dst = IMJConfig.getMiscPath() + fName + ".jpg";
		NomediaCreator.createNomediaFile(IMJConfig.getMiscPath());
		
		File fDst = new File(dst);
		// An id whose path resolves outside the misc directory is skipped and not downloaded.
		if (!isInsideMiscPath(fDst)) {
			return;
		}
		if (IMJFile.exists(fDst)) {
			String md5_local = IMJMD5.getFileMD5(fDst);
			// A null local hash, or a null MD5 on the entry, fails this test and leads to a new
			// download.
			if ((md5_local != null) && (md5_local.equalsIgnoreCase(md5))) {
				return;
			}
		}
		Clog.v("要下载广告图：" + fName + ":" + md5 + ":" + url);
		IMJBitmap.dnldtoFile(url, dst);
	}

	/**
	 * Canonical paths resolve ".." segments and symlinks before the prefix test, and an I/O error
	 * while resolving counts as outside.
	 */
	private static boolean isInsideMiscPath(File file) {
		try {
			String base = new File(IMJConfig.getMiscPath()).getCanonicalPath();
			// The trailing separator stops a sibling directory such as "misc2" from matching the
			// prefix "misc".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public static class MyImageLoader extends ImageLoader {

		@Override
		public void displayImage(Context context, Object path, ImageView imageView) {
			// The banner widget must pass HomeBannerEntity objects; any other type makes this cast
			// throw before the try is reached.
			HomeBannerEntity banner = (HomeBannerEntity) path;
			try {
				Uri imgUri = Uri.parse(banner.getImgUrl());
				String saveFileUrl = IMJConfig.getMiscPath() + banner.getImgId() + ".jpg";
				File file = new File(saveFileUrl);
				if (isInsideMiscPath(file) && file.exists()) {
					Clog.v("显示广告图:" + saveFileUrl);
					// Disk caching is turned off for images loaded from the local file.
					RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE); 
					Glide.with(context.getApplicationContext()).applyDefaultRequestOptions(options).load(file).into(imageView);
				} else {
					// Used when the image has not been downloaded yet or its path fails the
					// containment check.
					Glide.with(context.getApplicationContext()).load(imgUri).into(imageView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public ImageView createImageView(Context context) {
			// Each banner slide is drawn in a RoundImageView.
			RoundImageView imageView = new RoundImageView(context);
			return imageView;
		}
	}

	/**
	 * Only the "广告" name triggers a fresh cloud load, which bypasses the cache check in
	 * loadBanners; "模板" and any other name do nothing.
	 */
	static public void assetCheckAndLoad(MainActivity mainActivity, Handler msgHandler, String assetName) {
		switch (assetName) {
		case "模板":
			break;
		case "广告":
			loadBannerFromCloud(mainActivity,msgHandler);
			break;
		default:
			break;
		}
	}
}

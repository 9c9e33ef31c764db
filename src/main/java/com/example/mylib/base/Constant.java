/*
 * Process-wide static values: user and device info, storage directories under external storage,
 * the last known coordinates, a Bitmap map and the message texts of NetworkFeedback. The fields
 * are mutable, so a change made by one screen is seen by all others.
 */
package com.example.mylib.base;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量和运行时状态
 */
public class Constant {
	/** 登录用户id，0表示未登录（由登录页设置） */
	public static int userId = 0;
	public static String deviceModel = Build.MODEL;
	public static String osVersion = Build.VERSION.RELEASE;
	/** 与清单文件的versionName一致 */
	public static String appVersion = "1.0";

	/**
	 * Evaluated once when the class loads, so the directories are fixed by the storage path at
	 * that moment.
	 */
	private static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/WISECITY";
	/** 录音目录，TrafficTabActivity启动时设置 */
	public static String AUDIO_DIR = ROOT_DIR + "/audio";
	/** 图片保存目录 */
	public static String DOWNLOAD_DIR = ROOT_DIR + "/download";
	/** TrafficImageThreadLoader的图片缓存目录，文件名为"url.hashCode().png" */
	public static String IMAGE_CACHE_DIR = ROOT_DIR + "/imagecache";

	public static double lat;
	public static double lng;
	/**
	 * Bitmaps stay here until they are removed, for as long as the process lives.
	 */
	public static Map<String, Bitmap> roadMap = new HashMap<String, Bitmap>();
	/** 分享文字中的城市名 */
	public static String mShareName = "苏州";

	public enum NetworkFeedback {
		SUCCESS("成功"), NETWORK_FAILED("网络连接失败，请检查网络"), DATA_ERROR("数据异常"), NO_DATA("暂无数据");

		private String value;

		private NetworkFeedback(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}

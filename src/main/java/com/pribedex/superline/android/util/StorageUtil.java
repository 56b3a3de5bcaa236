/*
 * Works out cache, temporary and picture directory paths, preferring external storage when it is
 * available. The temporary directory sits inside the cache directory and is named after the app.
 */
package com.pribedex.superline.android.util;

import android.content.Context;
import android.os.Environment;

import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;

import java.io.File;

public class StorageUtil {
	/**
	 * Read from the app resources when the class loads, so MyApplication must already be set up.
	 */
	private static final String appName = MyApplication.getInstance().getResources().getString(R.string.app_name);

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	public static String getTempDirPath() {
		// For example, an app named "App" gives "<cache>/App_temp".
		return getCacheDirPath(MyApplication.getInstance()) + '/' + appName + "_temp";
	}

	/**
	 * 获取缓存目录，存放的东西基本为临时的，按照需要进行缓存
	 */
	public static String getCacheDirPath(Context context) {
		File cacheDir;
		// 先判断外部存储是否可用，然后判断外部存储器是否可移除，也就是一个是否是内置的存储器的问题,最后判断有没有sd卡
		if (getExternalCacheDir(context) != null && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable())) {
			// 此时为外部存储空间
			cacheDir = getExternalCacheDir(context);
		} else {
			// 内置的存储器（即内部存储）
			cacheDir = context.getCacheDir();
		}
		return cacheDir.getPath();
	}

	/**
	 * The directory is created if it is missing, and the absolute path is returned either way.
	 */
	public static String ensureTempDir() {
		String path = getTempDirPath();
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getPictureDirPath() {
		// Builds DCIM/<app name>/. The returned path has no trailing slash, because File drops it.
		String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + '/' + MyApplication.getInstance().getString(R.string.app_name) + '/';
		File pictureDir = new File(dirPath);
		if (!pictureDir.exists()) {
			pictureDir.mkdirs();
		}
		return pictureDir.getPath();
	}
}

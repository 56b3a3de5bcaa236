/*
 * Static file helpers for deleting, renaming, copying and Base64-encoding files by path string.
 * Each method reports failure through its return value (false, -1 or null) instead of throwing
 * IOException.
 */
package com.pribedex.superline.android.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	/**
	 * Only the directory's direct entries are deleted. flag becomes true once the loop finishes,
	 * because the results of the individual delete calls are not checked, and a missing or
	 * non-directory path returns false.
	 */
	public static boolean deleteDir(String filePath) {
		boolean flag = false;
		if (!StringUtil.isEmpty(filePath)) {
			SecurityManager checker = new SecurityManager();
			File dir = new File(filePath);
			checker.checkDelete(dir.toString());
			if (dir.isDirectory()) {
				String[] files = dir.list();
				try {
					for (int i = 0; i < files.length; i++) {
						File file = new File(dir.toString() + "/" + files[i].toString());
						file.delete();
					}
					dir.delete();
					flag = true;
				} catch (Exception ex) {
					ex.printStackTrace();
					flag = false;
				}
			}
		}
		return flag;
	}

	public static boolean renameFile(String oldpath, String newpath) {
		if (TextUtils.isEmpty(oldpath)) {
			return false;
		}
		if (TextUtils.isEmpty(newpath)) {
			return false;
		}
		File oldFile = new File(oldpath);
		File newFile = new File(newpath);
		return oldFile.renameTo(newFile);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. It returns 0 on success, and returns -1 if
	 * opening, reading or writing throws.
	 */
	public static int copyFile(String fromPath, String toPath) {
		try (InputStream fosfrom = new FileInputStream(fromPath);
			 OutputStream fosto = new FileOutputStream(toPath)) {
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); //将内容写到新文件当中
			}
			return 0;
		} catch (Exception ex) {
			AppLog.info("savePicture ex:" + ex.getLocalizedMessage());
			return -1;
		}
	}

	/**
	 * Returns false for an empty path or for anything that is not a regular file, such as a
	 * directory.
	 */
	public static boolean deleteFile(String filePath) {
		boolean flag = false;
		if (!StringUtil.isEmpty(filePath)) {
			SecurityManager checker = new SecurityManager();
			File file = new File(filePath);
			checker.checkDelete(file.toString());
			if (file.isFile()) {
				try {
					file.delete();
					flag = true;
				} catch (SecurityException e) {
					e.printStackTrace();
					flag = false;
				}
			}
		}
		return flag;
	}

	public static String encodeFileToBase64(String imageFilePath) {
		InputStream inputStream = null;
		String encodedString = null;
		try {
			if(StringUtil.isEmpty(imageFilePath)){
				return null;
			}
			inputStream = new FileInputStream(imageFilePath);
			// The buffer is sized by available(), and only the bytes that this single read
			// returned are encoded. An empty file gives a zero-length buffer, read returns 0, and
			// the result is an empty string.
			byte[] buffer = new byte[inputStream.available()];
			int readSize = inputStream.read(buffer);
			encodedString = Base64.encodeToString(buffer, 0, readSize, Base64.DEFAULT);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		} finally {
			try {
				if (inputStream != null) 
					inputStream.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return encodedString;
	}
}

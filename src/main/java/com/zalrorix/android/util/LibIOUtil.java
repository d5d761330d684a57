/*
 * Reads streams into strings and gives the app's log and image folders, each path ending with the
 * separator.
 */
package com.zalrorix.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流与目录的工具类
 */
public class LibIOUtil {

	public static final String FS = File.separator;

	public static String convertStreamToStr(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		// Decoding once at the end keeps a UTF-8 character intact when it straddles two 1024-byte
		// reads; the stream is left open for the caller.
		return bos.toString("UTF-8");
	}

	public static String convertStreamToJson(InputStream is) throws IOException {
		return convertStreamToStr(is).trim();
	}

	/**
	 * 方法说明：日志文件的目录，以FS结尾
	 */
	public static String getLogPath(Context context) {
		// Unlike getImagePath, this does not create the folder.
		return new File(context.getFilesDir(), "log").getAbsolutePath() + FS;
	}

	/**
	 * 方法说明：图片文件的目录，以FS结尾；没有外部存储时返回null
	 */
	public static String getImagePath(Context context) {
		File cache = context.getExternalCacheDir();
		if (cache == null) {
			return null;
		}
		File dir = new File(cache, "images");
		dir.mkdirs();
		return dir.getAbsolutePath() + FS;
	}

	public static boolean isDirExist(String path) {
		return new File(path).isDirectory();
	}

	public static boolean deleteFolder(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			// Children go first because a directory can only be deleted once it is empty; the
			// result reports only the top-level delete.
			for (File child : files) {
				deleteFolder(child);
			}
		}
		return file.delete();
	}
}

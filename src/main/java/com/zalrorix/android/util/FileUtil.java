/*
 * Static helpers for text files and assets: reading an asset or a file into a string, appending a
 * string, deleting, and testing for a missing or empty file. Failures are caught and reported as
 * null or false rather than thrown.
 */
package com.zalrorix.android.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件的读写删
 * 
 */
public class FileUtil {

	/**
	 * 读取Assets里面的文件
	 * 
	 * @param context
	 * @param path
	 *            assert后面的路过
	 */

	public static String getAssertStr(Context context, String path) {
		AssetManager am = context.getAssets();
		InputStream inputStream = null;
		String content = null;
		try {
			inputStream = am.open(path);
			// available() is used as the full asset size. Each read overwrites the same buffer, so
			// content larger than it would keep only the last chunk. An empty asset gives null.
			byte[] buffer = new byte[inputStream.available()];
			while (inputStream.read(buffer) > 0) {
				content = new String(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * Returns null when the file is missing or reading fails; bytes are decoded with the platform
	 * default charset.
	 */
	public static String getFileDirStr(String path) {
		String content = null;
		FileInputStream fis = null;
		ByteArrayOutputStream byteOut = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				fis = new FileInputStream(file);
				byteOut = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = fis.read(buf)) != -1) {
					byteOut.write(buf, 0, len);
				}
				content = byteOut.toString();
				byteOut.flush();
			}
		} catch (Exception e) {

		} finally {
			try {
				if (byteOut != null) {
					byteOut.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return content;
	}

	/**
	 * Appends rather than overwrites. If the parent directory is missing, mkdir creates that one
	 * level only and the file is created. Returns false when writing fails.
	 */
	public static boolean saveFileStr(String path, String str) {
		boolean isSucc = true;

		File file = new File(path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdir();
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}

		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			fw = new FileWriter(file, true);
			bw = new BufferedWriter(fw);
			bw.write(str);
			// Closing the buffered writer flushes the text; the close in finally covers the
			// failure path and has no effect when repeated.
			bw.close();
			fw.close();
		} catch (Exception e) {
			isSucc = false;
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
			}
		}
		return isSucc;
	}

	/**
	 * Returns false both when the file is missing and when deletion fails.
	 */
	public static boolean deleteFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			return f.delete();
		}

		return false;
	}

	/**
	 * Reads a single character; a missing or unreadable file counts as empty, which LogHelper
	 * relies on to decide when to write a header.
	 */
	public static boolean isEmptyFile(String path) {
		boolean isEmpty = true;// 为空

		FileReader fileReader = null;
		try {
			fileReader = new FileReader(path);
			int read = fileReader.read();
			if (read == -1) {
				isEmpty = true;
			} else {
				isEmpty = false;
			}
		} catch (FileNotFoundException e) {
			isEmpty = true;
		} catch (IOException e) {
			isEmpty = true;
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
				}
			}
		}
		return isEmpty;
	}

}

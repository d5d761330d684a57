/*
 * Sends HTTP requests through HttpURLConnection: text POSTs, multipart file uploads, and downloads
 * either into a byte array or onto a file. Every request method gets its connection from
 * getNewHttpURLConnection, which routes through the preferred APN's HTTP proxy when Wi‑Fi is
 * switched off. The POST and upload methods check network availability first and return a string:
 * either the response body or a failure marker or code. The download methods return null or leave
 * the file alone instead. Each method closes its streams and disconnects in a finally block,
 * including on failure.
 */
package com.zalrorix.android.api.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zalrorix.android.constant.ResultType;
import com.zalrorix.android.util.LibIOUtil;
import com.zalrorix.android.util.LogUtil;
import com.zalrorix.android.util.PhoneConnectionUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 网络连接工具类
 */
public class HttpConnectionUtil {

	private static final String TAG = "HttpConnectionUtil";

	/**
	 * Timeouts are in milliseconds. doPostRequest uses these 30-second values when the caller
	 * passes a negative timeout.
	 */
	private static final int REQ_CONNECTION_TIMEOUT = 30000;

	private static final int REQ_READ_TIMEOUT = 30000;

	/**
	 * uploadFile always applies these 3-minute limits; callers cannot override them.
	 */
	private static final int UPLOAD_CONNECTION_TIMEOUT = 180000;

	private static final int UPLOAD_READ_TIMEOUT = 180000;

	public static String doPostRequest(String url, String param, Context context) {
		// Passing -1 for both timeouts selects REQ_CONNECTION_TIMEOUT and REQ_READ_TIMEOUT.
		return doPostRequest(url, param, -1, -1, context);
	}

	/**
	 * Returns the response text, or a marker on failure. "local_connection_fail" means no network
	 * before any request, "connection_fail" means an unknown host, "100001" means a timeout,
	 * "100003" means any other exception, and NO_DATA means an empty body.
	 */
	public static String doPostRequest(String url, String param,
			int connectionTimeOut, int readTimeOut, Context context) {
		String result = "";
		LogUtil.i(TAG, "url=" + url + "?" + param + ":connectionTimeOut"
				+ connectionTimeOut + ",setReadTimeout=" + readTimeOut);
		if (!PhoneConnectionUtil.isNetworkAvailable(context)) {
			LogUtil.i(TAG, "connnect fail");
			return "local_connection_fail";
		}
		URL uploadUrl = null;
		HttpURLConnection uploadConn = null;
		BufferedWriter writer = null;
		InputStream is = null;
		try {
			uploadUrl = new URL(url);
			uploadConn = getNewHttpURLConnection(uploadUrl, context);
			// A null or empty param throws ProtocolException, which the generic branch maps to
			// "100003". The connection is opened but nothing is sent, and finally disconnects it.
			if (TextUtils.isEmpty(param)) {
				throw new ProtocolException();
			}
			// 允许Input
			uploadConn.setDoInput(true);
			// 不允许使用缓存
			uploadConn.setUseCaches(false);
			// Only a negative value selects the default. Zero is passed through, and
			// HttpURLConnection treats zero as an infinite timeout.
			if (connectionTimeOut < 0) {
				uploadConn.setConnectTimeout(REQ_CONNECTION_TIMEOUT);
			} else {
				uploadConn.setConnectTimeout(connectionTimeOut);
			}
			if (readTimeOut < 0) {
				uploadConn.setReadTimeout(REQ_READ_TIMEOUT);
			} else {
				uploadConn.setReadTimeout(readTimeOut);
			}
			// 设置HTTP方法
			uploadConn.setRequestMethod("POST");
			// 设置ContentType
			uploadConn.setRequestProperty("content-type", "text/html");

			// Output must be enabled before getOutputStream is called, or the body cannot be
			// written.
			uploadConn.setDoOutput(true);
			writer = new BufferedWriter(new OutputStreamWriter(
					uploadConn.getOutputStream(), "UTF-8"));
			writer.write(param);
			writer.flush();
			// Closing the writer completes the request body before the response is read. The
			// second close in finally has no further effect.
			writer.close();
			is = uploadConn.getInputStream();
			LogUtil.i(TAG, "result is=" + is);
			// For an HTTP error status, getInputStream throws an IOException, so those responses
			// end up as "100003" rather than as body text.
			String xmlStr = LibIOUtil.convertStreamToStr(is);
			LogUtil.i(TAG, "result xmlStr=" + xmlStr);
			// An empty response body is reported as NO_DATA, so callers cannot tell it apart from
			// the other numeric error codes by content alone.
			if (TextUtils.isEmpty(xmlStr)) {
				result = ErrorCodeUtil.NO_DATA;
			} else {
				result = xmlStr;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "connection_fail";
		} catch (UnknownHostException e) {
			e.printStackTrace();
			result = "connection_fail";
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			result = "100001";
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			result = "100001";
		} catch (Exception e) {
			e.printStackTrace();
			result = "100003";
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (writer != null) {
					writer.close();
				}
				if (uploadConn != null) {
					uploadConn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Posts the file as a single multipart part and interprets the reply according to resultType.
	 * It uses the same failure markers as doPostRequest, except that other exceptions become
	 * "upload_images_fail".
	 */
	public static String uploadFile(String uploadUrl, String uploadFile,
			Context context, ResultType resultType) {
		String result = null;
		InputStream is = null;
		URL url = null;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		LogUtil.i(TAG, "uploadUrl = " + uploadUrl + ";uploadFile=" + uploadFile);
		if (!PhoneConnectionUtil.isNetworkAvailable(context)) {
			LogUtil.i(TAG, "connnect fail");
			return "local_connection_fail";
		}
		String end = "\r\n";
		String twoHyphens = "--";
		// The body is "--*****\r\n", the part headers, a blank line, the file bytes, then
		// "\r\n--*****--\r\n". The boundary must match the one declared in Content-Type.
		String boundary = "*****";
		String fileName = "";
		// The part's filename is the text after the last LibIOUtil.FS. A path without that
		// separator still uploads, but with an empty filename.
		if (uploadFile != null) {
			int index = uploadFile.lastIndexOf(LibIOUtil.FS);
			if (index > -1) {
				fileName = uploadFile.substring(index + 1);
			}
		}
		try {
			url = new URL(uploadUrl);
			conn = getNewHttpURLConnection(url, context);

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(UPLOAD_CONNECTION_TIMEOUT);
			conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"pushmessage\";" + "filename=\"" + fileName
					+ "\"" + end);
			dos.writeBytes("Content-Type: application/octet-stream\r\n");
			dos.writeBytes(end);
			// A null or missing file fails here, after the part headers are already written, and
			// ends as "upload_images_fail".
			fis = new FileInputStream(uploadFile);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// Copies the file in chunks of up to 1024 bytes, so it is never held in memory whole.
			while ((length = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, length);
			}
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();
			is = conn.getInputStream();
			// JSON replies are read with convertStreamToJson. Any type other than JSON or XML,
			// including null, is read as plain text.
			if (resultType == ResultType.JSON) {
				String jsonStr = LibIOUtil.convertStreamToJson(is);
				LogUtil.i(TAG, "jsonStr=" + jsonStr);
				if (TextUtils.isEmpty(jsonStr)) {
					result = ErrorCodeUtil.NO_DATA;
				} else {
					result = jsonStr;
				}
			} else if (resultType == ResultType.XML) {
				result = ErrorCodeUtil.NO_DATA;
			} else {
				String xmlStr = LibIOUtil.convertStreamToStr(is);
				LogUtil.i(TAG, "result xmlStr=" + xmlStr);
				if (TextUtils.isEmpty(xmlStr)) {
					result = ErrorCodeUtil.NO_DATA;
				} else {
					result = xmlStr;
				}
			}
		} catch (ClientProtocolException e) {
			result = "connection_fail";
		} catch (UnknownHostException e) {
			result = "connection_fail";
		} catch (ConnectTimeoutException e) {
			LogUtil.i(TAG, "SocketTimeoutException");
			result = "100001";
		} catch (SocketTimeoutException e) {
			LogUtil.i(TAG, "SocketTimeoutException");
			result = "100001";
		} catch (Exception e) {
			e.printStackTrace();
			result = "upload_images_fail";
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fis != null) {
					fis.close();
				}
				if (dos != null) {
					dos.flush();
					dos.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Being static synchronized, concurrent calls run one at a time on the class lock. No network
	 * check or timeouts are applied here. It returns null for a bad URL, an IOException or an
	 * unknown length.
	 */
	public static synchronized byte[] getFileInByte(String url, Context context) {
		byte[] data = null;
		URL myFileUrl;
		try {
			myFileUrl = new URL(url);
		} catch (Exception e) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = getNewHttpURLConnection(myFileUrl, context);
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length, which skips reading and
			// leaves data null. A length of 0 yields an empty array.
			int length = conn.getContentLength();
			// 长度未知时不读取，返回null
			if (length >= 0) {
				// 读取不超过指定长度的图片byte数据
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] temp = new byte[512];
				int readLen = 0;
				int remaining = length;
				// Each read is capped at the bytes still expected. For a length of 1300 with full
				// reads, the chunks are 512, 512 and 276, then remaining reaches 0. If the stream
				// ends early, the loop stops and returns fewer bytes than declared.
				while (remaining > 0
						&& (readLen = is.read(temp, 0,
								Math.min(temp.length, remaining))) > 0) {
					bos.write(temp, 0, readLen);
					remaining -= readLen;
				}
				data = bos.toByteArray();
			}
		} catch (IOException e) {
			data = null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * 下载
	 * 
	 * @param url
	 *            下载的URL地址
	 * @param f
	 *            存放文件
	 */
	public static void downloadFile(String url, File f, Context context) {
		// A malformed URL returns without any effect or log of the failure.
		URL myFileUrl = null;
		try {
			LogUtil.i(TAG, "Image url is " + url);
			myFileUrl = new URL(url);
		} catch (Exception e) {
			return;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream outputStream = null;
		try {
			conn = getNewHttpURLConnection(myFileUrl, context);
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// Content is written only when the file did not already exist, so an existing file is
			// left untouched. A download that fails midway deletes its partial file.
			if (f.createNewFile()) {
				outputStream = new FileOutputStream(f);
				byte[] buffer = new byte[256];
				int length = 0;
				while ((length = is.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}
			}
		} catch (MalformedURLException e) {
			LogUtil.i(TAG, "URL is format error");
		} catch (IOException e) {
			LogUtil.i(TAG, "IO error when download file");
			LogUtil.i(TAG, "The URL is " + url + ";the file name "
					+ f.getName());
			// A non-null outputStream means this call created the file, so only a file it created
			// is deleted.
			if (outputStream != null) {
				f.delete();
			}
		} finally {
			try {
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得一个新的URLConnection
	 */
	public static HttpURLConnection getNewHttpURLConnection(URL url,
			Context context) {
		HttpURLConnection conn = null;
		Cursor mCursor = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			final String CURRENT_APN = "content://telephony/carriers/preferapn";
			WifiManager wifimanager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// isWifiEnabled reports whether the radio is on, not whether it is connected. Wi‑Fi
			// switched on but unconnected therefore skips the APN proxy.
			boolean wifiEnabled = wifimanager.isWifiEnabled();
			if (!wifiEnabled) {
				Uri preferredApn = Uri.parse(CURRENT_APN);
				mCursor = context.getContentResolver().query(preferredApn,
						null, null, null, null);
				if ((mCursor != null) && mCursor.moveToFirst()) {
					// If the cursor has no "proxy" column, getColumnIndex gives -1 and getString
					// throws. The catch then falls back to a direct connection.
					String proxy = mCursor.getString(mCursor
							.getColumnIndex("proxy"));
					if ((proxy != null) && (proxy.trim().length() > 0)) {
						Proxy p = new Proxy(Proxy.Type.HTTP,
								new InetSocketAddress(proxy, 80));
						conn = (HttpURLConnection) url.openConnection(p);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn = (HttpURLConnection) url.openConnection();
				return conn;
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return conn;
	}
}

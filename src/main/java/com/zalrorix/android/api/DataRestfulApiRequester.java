/*
 * Builds POST bodies for the data interfaces and passes each request on to HttpConnectionUtil.
 * HttpConnectionUtil does the network work and returns either the answer or an ErrorCodeUtil code
 * as a string.
 */
package com.zalrorix.android.api;

import android.content.Context;

import com.zalrorix.android.api.util.HttpConnectionUtil;
import com.zalrorix.android.constant.ResultType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 数据接口的请求，交给HttpConnectionUtil执行
 */
public class DataRestfulApiRequester {

	public static String doPostRequest(String url, String param,
			int connectionTimeOut, int readTimeOut, Context context) {
		return HttpConnectionUtil.doPostRequest(url, param, connectionTimeOut,
				readTimeOut, context);
	}

	public static String doPostRequest(String url, Map<String, String> params,
			Context context) {
		return doPostRequest(url, params, context, ResultType.NONE);
	}

	/**
	 * 方法说明：以name=value&amp;name=value的形式提交参数
	 */
	public static String doPostRequest(String url, Map<String, String> params,
			Context context, ResultType resultType) {
		// Example: {tel="138 1", password="a&b"}, in that iteration order, gives
		// tel=138+1&password=a%26b; an empty map gives an empty body.
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch does not run in practice.
			e.printStackTrace();
		}
		return HttpConnectionUtil.doPostRequest(url, body.toString(), context);
	}

	public static String uploadLog(String url, String filePath,
			Context context, ResultType resultType) {
		return HttpConnectionUtil.uploadFile(url, filePath, context, resultType);
	}
}

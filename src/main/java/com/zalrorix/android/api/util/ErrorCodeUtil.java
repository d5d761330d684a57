/*
 * Recognises the string codes that request methods return in place of an answer, and maps any
 * other result to NO_DATA.
 */
package com.zalrorix.android.api.util;

import java.util.Arrays;
import java.util.List;

/**
 * 请求的错误码
 */
public class ErrorCodeUtil {

	/** 没有数据：空的返回、没有缓存或无法解析 */
	public static final String NO_DATA = "100002";

	private static final List<String> ERRORS = Arrays.asList(
			"local_connection_fail", "connection_fail", "100001", NO_DATA,
			"100003", "upload_images_fail");

	public static boolean isError(String result) {
		return ERRORS.contains(result);
	}

	/**
	 * 方法说明：没有数据时交给监听的结果，请求的错误码或NO_DATA
	 */
	public static String getError(String result) {
		// Example: "connection_fail" comes back as it is, while "<data/>" or null comes back as
		// "100002".
		return isError(result) ? result : NO_DATA;
	}
}

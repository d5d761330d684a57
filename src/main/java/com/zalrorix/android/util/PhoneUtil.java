/*
 * Reads the device model, the Android release, the ANDROID_ID setting and a memory-based cache
 * size.
 */
package com.zalrorix.android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 手机信息
 */
public class PhoneUtil {

	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static String getSDKVersionName() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 方法说明：设备的标识
	 */
	public static String getIMEI(Context context) {
		// Returns the Settings.Secure ANDROID_ID value.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 方法说明：图片内存缓存的大小（字节），为可用内存的八分之一
	 */
	public static int getCacheSize(Context context) {
		// Example: a 256 MiB heap limit gives 33554432 bytes.
		return (int) (Runtime.getRuntime().maxMemory() / 8);
	}
}

/*
 * Looks up one of the app's string resources by its name at run time.
 */
package com.zalrorix.android.util;

import android.content.Context;

/**
 * 按名称读取应用的资源
 */
public class ResourceUtil {

	private Context context;

	private ResourceUtil(Context context) {
		this.context = context;
	}

	public static ResourceUtil getInstance(Context context) {
		return new ResourceUtil(context);
	}

	/**
	 * 方法说明：名称为name的字符串资源，没有时返回null
	 */
	public String getString(String name) {
		int id = context.getResources().getIdentifier(name, "string",
				context.getPackageName());
		// getIdentifier returns 0 when no string resource has that name.
		if (id == 0) {
			return null;
		}
		return context.getString(id);
	}
}

/*
 * Base for one JSON request: a subclass gives the URL and the form parameters and turns the answer
 * string into a result object. The context stays available through getContext().
 */
package com.zalrorix.android.service.impl.helper;

import android.content.Context;

import java.util.HashMap;

/**
 * json数据请求的helper，每个请求继承一个
 */
public abstract class BaseJsonHelper {

	protected Context context;

	public BaseJsonHelper(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract String createReqUrl();

	public abstract HashMap<String, String> createReqParams();

	public abstract Object parseJson(String result);
}

/*
 * Base for one XML request: a subclass gives the URL, the body in both forms and the parser of the
 * answer, and may override the two timeouts.
 */
package com.zalrorix.android.service.impl.helper;

import android.content.Context;

import java.util.HashMap;

/**
 * xml数据请求的helper，每个请求继承一个
 */
public abstract class BaseXmlHelper {

	protected Context context;

	public BaseXmlHelper(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract String createReqUrl();

	/** HTTP_CONNECTION请求的参数 */
	public abstract String createReqParam();

	/** HTTP_CLIENT请求的参数 */
	public abstract HashMap<String, String> createReqParams();

	public abstract Object parser(String result);

	/** 连接超时，-1为默认 */
	public int setConnectionTimeOut() {
		// -1 keeps the connection's default timeout; the same holds for the read timeout below.
		return -1;
	}

	/** 读取超时，-1为默认 */
	public int setReadTimeOut() {
		return -1;
	}
}

/*
 * Selects how a request's answer is post-processed; uploads trim it under JSON.
 */
package com.zalrorix.android.constant;

/**
 * 请求结果的类型
 */
public enum ResultType {
	JSON, XML, NONE
}

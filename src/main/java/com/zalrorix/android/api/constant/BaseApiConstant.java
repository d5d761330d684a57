package com.zalrorix.android.api.constant;

/**
 * 接口的基础常量
 */
public interface BaseApiConstant {
}

package com.zalrorix.android.api.constant;

/**
 * 日志接口的常量
 */
public interface LogApiConstant {
}

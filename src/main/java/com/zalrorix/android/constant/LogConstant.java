package com.zalrorix.android.constant;

/**
 * 日志的常量
 */
public interface LogConstant {
}

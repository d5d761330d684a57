package com.zalrorix.android.service.helper;

/**
 * 数据的加载模式
 */
public enum DataMode {
    /** 只从服务器获取 */
    SERVER,
    /** 服务器优先，失败时使用本地 */
    SERVER_LOCAL,
    /** 只从本地获取 */
    LOCAL,
    /** 本地优先，没有时从服务器获取 */
    LOCAL_SERVER
}

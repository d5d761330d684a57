package com.zalrorix.android.service.helper;

/**
 * 数据加载的返回监听
 */
public interface DataServiceHelper {

    /**
     * @param TAG
     *            标签
     * @param result
     *            解析后的数据，或ErrorCodeUtil的错误码
     * @param serverMode
     *            数据是否来自服务器
     */
    void handle(String TAG, Object result, boolean serverMode);
}

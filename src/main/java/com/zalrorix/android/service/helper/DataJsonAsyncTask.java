/*
 * Supplies the data for a background load that fetches JSON through a BaseJsonHelper, which builds
 * the URL and parameters and parses the reply text. getData follows the DataMode: local modes read
 * a cached string from DataDBUtil and, for LOCAL_SERVER, fall back to a POST. Server modes POST
 * first and, for SERVER_LOCAL, fall back to the cache. The cache key is TAG plus the URL followed
 * by the parameter map's text, and server text is written back only when saveToDB is set.
 * serverMode records whether the returned object came from the server or the cache.
 */
package com.zalrorix.android.service.helper;

import android.app.Application;
import android.content.Context;

import com.zalrorix.android.api.DataRestfulApiRequester;
import com.zalrorix.android.api.util.BaseUrlControlUtil;
import com.zalrorix.android.api.util.ErrorCodeUtil;
import com.zalrorix.android.db.DataDBUtil;
import com.zalrorix.android.service.impl.helper.BaseJsonHelper;

import java.util.HashMap;

/**
 * 异步获取数据 json数据的获取
 *
 *
 */

public class DataJsonAsyncTask extends BaseDataAsyncTask {

    /** 解析json的helper */
    protected BaseJsonHelper jsonHelper;
    /** 数据加载模式 默认为服务器优先 */
    protected DataMode dataMode;
    /** 是否保存到数据库 */
    private boolean saveToDB;

    /**
     * 直接访问服务器获取新的数据
     *
     * @param TAG
     *            标签
     * @param dataServiceHelper
     *            返回监听
     * @param jsonHelper
     *            解析json的helper
     */
    public DataJsonAsyncTask(String TAG, DataServiceHelper dataServiceHelper, BaseJsonHelper jsonHelper) {
        // Defaults to server-only loading without saving to the database.
        this(TAG, dataServiceHelper, jsonHelper, DataMode.SERVER);
    }

    /**
     * 访问数据
     *
     * @param TAG
     *            标签
     * @param dataServiceHelper
     *            返回监听
     * @param jsonHelper
     *            解析json的helper
     * @param dataMode
     *            数据加载模式
     */
    public DataJsonAsyncTask(String TAG, DataServiceHelper dataServiceHelper, BaseJsonHelper jsonHelper, DataMode dataMode) {
        super(TAG, dataServiceHelper);
        this.jsonHelper = jsonHelper;
        // The context comes from the helper, so the helper must already hold one when this task is
        // built.
        this.context = jsonHelper.getContext();
        this.dataMode = dataMode;
        // This four-argument form never caches responses; the five-argument constructor enables
        // saving.
        saveToDB = false;
    }

    /**
     * 访问数据
     *
     * @param TAG
     *            标签
     * @param dataServiceHelper
     *            返回监听
     * @param jsonHelper
     *            解析json的helper
     * @param dataMode
     *            数据加载模式
     * @param saveToDB
     *            是否更新到DB
     */
    public DataJsonAsyncTask(String TAG, DataServiceHelper dataServiceHelper, BaseJsonHelper jsonHelper, DataMode dataMode, boolean saveToDB) {
        super(TAG, dataServiceHelper);
        this.jsonHelper = jsonHelper;
        this.context = jsonHelper.getContext();
        this.dataMode = dataMode;
        this.saveToDB = saveToDB;
    }

    @Override
    protected Object getData() {
        String urlString = jsonHelper.createReqUrl();// 请求的Url
        HashMap<String, String> params = jsonHelper.createReqParams();// 请求的参数

        Context mContext;
        // DB and network calls get an application-level context: an Application is used as is, and
        // anything else is swapped for its getApplicationContext().
        if (context instanceof Application) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }

        // A mode other than the four handled below, including null, leaves this null, and null is
        // returned.
        Object obj = null;
        if (dataMode == DataMode.LOCAL || dataMode == DataMode.LOCAL_SERVER) {// 本地优先
            serverMode = false;
            String list = DataDBUtil.getInstance(mContext).getList(TAG, urlString + params.toString());
            // A cached string that is null, or that ErrorCodeUtil flags as an error, counts as a
            // miss.
            if (list != null && !ErrorCodeUtil.isError(list)) {
                obj = jsonHelper.parseJson(list);
            } else {
                if (dataMode == DataMode.LOCAL_SERVER) { // 本地服务器
                    String serverList = DataRestfulApiRequester.doPostRequest(urlString, params, mContext);
                    if (serverList != null && !ErrorCodeUtil.isError(serverList)) {
                        obj = jsonHelper.parseJson(serverList);
                        // A good server reply also zeroes the shared failure counter in
                        // BaseUrlControlUtil.
                        BaseUrlControlUtil.getInstance(context).clearNetErrorCount();
                    }
                    // parseJson returning null is treated like a failed request, and the error is
                    // built from the raw server text.
                    if (obj == null) {
                        obj = ErrorCodeUtil.getError(serverList);
                    } else {
                        serverMode = true;
                        if (saveToDB) {
                            DataDBUtil.getInstance(mContext).saveList(TAG, urlString + params.toString(), serverList);
                        }
                    }
                } else {
                    // LOCAL never contacts the server; a miss yields an error built from the
                    // cached value, which may be null.
                    obj = ErrorCodeUtil.getError(list);
                }
            }
        } else if (dataMode == DataMode.SERVER || dataMode == DataMode.SERVER_LOCAL) {// 服务器优先
            serverMode = true;
            String list = DataRestfulApiRequester.doPostRequest(urlString, params, mContext);
            if (list != null && !ErrorCodeUtil.isError(list)) {
                obj = jsonHelper.parseJson(list);
            }

            if (obj == null) {
                if (dataMode == DataMode.SERVER) {
                    obj = ErrorCodeUtil.getError(list);
                } else {
                    // SERVER_LOCAL falls back to the cache. If that also misses, the error is
                    // still built from the server reply, not from the cache.
                    String localList = DataDBUtil.getInstance(mContext).getList(TAG, urlString + params.toString());
                    if (localList != null && !ErrorCodeUtil.isError(localList)) {
                        serverMode = false;
                        obj = jsonHelper.parseJson(localList);
                    } else {
                        obj = ErrorCodeUtil.getError(list);
                    }
                }
            } else {
                // Only freshly parsed server text is saved; data read back from the cache is never
                // rewritten.
                if (saveToDB) {
                    DataDBUtil.getInstance(mContext).saveList(TAG, urlString + params.toString(), list);
                }
            }
        }
        return obj;
    }

    public DataMode getDataMode() {
        return dataMode;
    }
}

/*
 * Supplies the data for a background load that fetches XML through a BaseXmlHelper, choosing cache
 * or server by DataMode in the same order as the JSON task. NetReqType picks between two request
 * forms. HTTP_CONNECTION posts one parameter string with timeouts taken from the helper, while
 * other types post the parameter map and ask for ResultType.XML. Failed server replies are handed
 * to judgeUrl, and good ones reset the shared failure counter in BaseUrlControlUtil. Parsed server
 * replies are cached under TAG and the URL plus parameter text when saveToDB is set.
 */
package com.zalrorix.android.service.helper;

import android.app.Application;
import android.content.Context;

import com.zalrorix.android.api.DataRestfulApiRequester;
import com.zalrorix.android.api.util.BaseUrlControlUtil;
import com.zalrorix.android.api.util.ErrorCodeUtil;
import com.zalrorix.android.constant.ResultType;
import com.zalrorix.android.db.DataDBUtil;
import com.zalrorix.android.service.impl.helper.BaseXmlHelper;

/**
 * 异步获取数据 xml数据的获取
 */

public class DataXmlAsyncTask extends BaseDataAsyncTask {

    /** 解析Xml的helper */
    protected BaseXmlHelper xmlHelper;
    /** 数据的加载模式 默认从服务器获取数据 */
    protected DataMode dataMode;
    /** 网络加载的类型 */
    protected NetReqType netReqType;
    /** 是否保存到DB */
    protected boolean saveToDB;

    /**
     * Every constructor leads into the six-argument one; options not passed default to SERVER,
     * HTTP_CONNECTION and no saving.
     */
    public DataXmlAsyncTask(String TAG, DataServiceHelper dataServiceHelper, BaseXmlHelper xmlHelper) {
        this(TAG, dataServiceHelper, xmlHelper, DataMode.SERVER, NetReqType.HTTP_CONNECTION, false);
    }

    /**
     * 构造函数
     *
     * @param TAG
     * @param dataServiceHelper
     * @param xmlHelper
     * @param saveToDB
     *            是否更新到DB
     */
    public DataXmlAsyncTask(String TAG, DataServiceHelper dataServiceHelper, BaseXmlHelper xmlHelper, boolean saveToDB) {
        this(TAG, dataServiceHelper, xmlHelper, DataMode.SERVER, NetReqType.HTTP_CONNECTION, saveToDB);
    }

    /**
     * 构造函数
     *
     * @param TAG
     * @param dataServiceHelper
     * @param xmlHelper
     * @param dataMode
     *            数据加载模式
     */
    public DataXmlAsyncTask(String TAG, DataServiceHelper dataServiceHelper, BaseXmlHelper xmlHelper, DataMode dataMode) {
        this(TAG, dataServiceHelper, xmlHelper, dataMode, NetReqType.HTTP_CONNECTION, false);
    }

    /**
     * 构造函数
     *
     * @param TAG
     * @param dataServiceHelper
     * @param xmlHelper
     * @param dataMode
     *            数据加载模式
     * @param saveToDB
     *            是否更新到DB
     */
    public DataXmlAsyncTask(String TAG, DataServiceHelper dataServiceHelper, BaseXmlHelper xmlHelper, DataMode dataMode, boolean saveToDB) {
        this(TAG, dataServiceHelper, xmlHelper, dataMode, NetReqType.HTTP_CONNECTION, saveToDB);
    }

    public DataXmlAsyncTask(String TAG, DataServiceHelper dataServiceHelper, BaseXmlHelper xmlHelper, NetReqType netReqType) {
        this(TAG, dataServiceHelper, xmlHelper, DataMode.SERVER, netReqType, false);
    }

    public DataXmlAsyncTask(String TAG, DataServiceHelper dataServiceHelper, BaseXmlHelper xmlHelper, NetReqType netReqType, boolean saveToDB) {
        this(TAG, dataServiceHelper, xmlHelper, DataMode.SERVER, netReqType, saveToDB);
    }

    /**
     * 构造函数
     *
     * @param TAG
     * @param dataServiceHelper
     * @param xmlHelper
     * @param dataMode
     *            数据加载模式
     * @param netReqType
     *            网络请求类型
     * @param saveToDB
     *            是否更新到DB
     */
    public DataXmlAsyncTask(String TAG, DataServiceHelper dataServiceHelper, BaseXmlHelper xmlHelper, DataMode dataMode, NetReqType netReqType, boolean saveToDB) {
        super(TAG, dataServiceHelper);
        this.xmlHelper = xmlHelper;
        // The context comes from the helper, so the helper must already hold one when this task is
        // built.
        this.context = xmlHelper.getContext();
        this.dataMode = dataMode;
        this.netReqType = netReqType;
        this.saveToDB = saveToDB;
    }

    @Override
    protected Object getData() {
        String urlString = xmlHelper.createReqUrl();// 请求的Url

        // Concatenating onto an empty string always gives text, even when the helper returns null,
        // which becomes "null". This text is also part of the cache key, so the two request types
        // key the same URL differently.
        String param = "";
        if (netReqType == NetReqType.HTTP_CONNECTION) {
            param = param + xmlHelper.createReqParam();
        } else {
            param = param + xmlHelper.createReqParams().toString();
        }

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
            String list = DataDBUtil.getInstance(mContext).getList(TAG, urlString + param);
            if (list != null && !ErrorCodeUtil.isError(list)) {
                obj = xmlHelper.parser(list);
            } else {
                if (dataMode == DataMode.LOCAL_SERVER) {
                    String serverList;
                    if (netReqType == NetReqType.HTTP_CONNECTION) {
                        // The timeouts are the values returned by the helper's
                        // setConnectionTimeOut and setReadTimeOut.
                        serverList = DataRestfulApiRequester.doPostRequest(urlString, param, xmlHelper.setConnectionTimeOut(), xmlHelper.setReadTimeOut(), mContext);
                    } else {
                        // The map is built again from createReqParams here, because param is only
                        // its string form and is used just for the cache key.
                        serverList = DataRestfulApiRequester.doPostRequest(urlString, xmlHelper.createReqParams(), mContext, ResultType.XML);
                    }
                    if (serverList != null && !ErrorCodeUtil.isError(serverList)) {
                        obj = xmlHelper.parser(serverList);
                        BaseUrlControlUtil.getInstance(context).clearNetErrorCount();
                    }
                    if (obj == null) {
                        // judgeUrl receives the failed reply, which may be null, before the error
                        // object is built from it.
                        judgeUrl(serverList, xmlHelper);
                        obj = ErrorCodeUtil.getError(serverList);
                    } else {
                        serverMode = true;
                        if (saveToDB) {
                            DataDBUtil.getInstance(mContext).saveList(TAG, urlString + param, serverList);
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
            String list;
            if (netReqType == NetReqType.HTTP_CONNECTION) {
                list = DataRestfulApiRequester.doPostRequest(urlString, param, xmlHelper.setConnectionTimeOut(), xmlHelper.setReadTimeOut(), mContext);
            } else {
                list = DataRestfulApiRequester.doPostRequest(urlString, xmlHelper.createReqParams(), mContext, ResultType.XML);
            }

            // A reply that passes the check zeroes the failure counter even if parsing then yields
            // null. Only a null or error reply goes to judgeUrl.
            if (list != null && !ErrorCodeUtil.isError(list)) {
                obj = xmlHelper.parser(list);
                BaseUrlControlUtil.getInstance(context).clearNetErrorCount();
            } else {
                judgeUrl(list, xmlHelper);
            }

            if (obj == null) {
                if (dataMode == DataMode.SERVER) {
                    obj = ErrorCodeUtil.getError(list);
                } else {
                    // SERVER_LOCAL falls back to the cache. If that also misses, the error is
                    // still built from the server reply.
                    String localList = DataDBUtil.getInstance(mContext).getList(TAG, urlString + param);
                    if (localList != null && !ErrorCodeUtil.isError(localList)) {
                        serverMode = false;
                        obj = xmlHelper.parser(localList);
                    } else {
                        obj = ErrorCodeUtil.getError(list);
                    }
                }
            } else {
                // Only freshly parsed server text is saved, under the same URL-plus-parameter key
                // used for lookups.
                if (saveToDB) {
                    DataDBUtil.getInstance(mContext).saveList(TAG, urlString + param, list);
                }
            }
        }

        return obj;
    }

    public DataMode getDataMode() {
        return dataMode;
    }
}

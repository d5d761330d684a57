/*
 * Runs a subclass's getData() off the main thread, then hands the result, with TAG and serverMode,
 * to the listener on the main thread. judgeUrl lets a subclass react to failed server calls: it
 * fetches the address file and saves the new addresses in BaseUrlControlUtil.
 */
package com.zalrorix.android.service.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrorix.android.api.util.BaseUrlControlUtil;
import com.zalrorix.android.api.util.ErrorCodeUtil;
import com.zalrorix.android.api.util.HttpConnectionUtil;
import com.zalrorix.android.model.UrlModel;
import com.zalrorix.android.service.impl.helper.BaseXmlHelper;
import com.zalrorix.android.service.impl.helper.UrlXmlHelper;

/**
 * 异步获取数据的基类，getData()在后台执行，结果在主线程交给返回监听
 */
public abstract class BaseDataAsyncTask extends AsyncTask<Void, Void, Object> {

    /** 标签 */
    protected String TAG;
    protected Context context;
    /** 数据是否来自服务器 */
    protected boolean serverMode;
    /** 返回监听 */
    protected DataServiceHelper dataServiceHelper;

    public BaseDataAsyncTask(String TAG, DataServiceHelper dataServiceHelper) {
        this.TAG = TAG;
        this.dataServiceHelper = dataServiceHelper;
    }

    protected abstract Object getData();

    @Override
    protected Object doInBackground(Void... params) {
        return getData();
    }

    @Override
    protected void onPostExecute(Object result) {
        // serverMode stays false unless a subclass set it before this point.
        dataServiceHelper.handle(TAG, result, serverMode);
    }

    /**
     * <pre>
     * 方法说明：服务器连续请求失败时，加载地址文件并保存其中的地址。
     * 手机本身没有网络（local_connection_fail）时不计数。
     * </pre>
     */
    protected void judgeUrl(String result, BaseXmlHelper xmlHelper) {
        // Only counted server failures go on, since a phone without network says nothing about the
        // addresses.
        if (!ErrorCodeUtil.isError(result) || "local_connection_fail".equals(result)) {
            return;
        }
        Context context = xmlHelper.getContext();
        BaseUrlControlUtil urlUtil = BaseUrlControlUtil.getInstance(context);
        // The loading flag keeps a second task from fetching the address file while one is already
        // doing so; per its test, doNetErrorCount turns true at the third counted failure.
        if (urlUtil.doNetErrorCount() && !urlUtil.isLoadingUrl()) {
            urlUtil.setLoadingUrl(true);
            // This is a network call, so judgeUrl has to run inside getData() rather than on the
            // main thread.
            byte[] data = HttpConnectionUtil.getFileInByte(urlUtil.getStaticUrl(), context);
            if (data != null) {
                UrlModel urlModel = (UrlModel) UrlXmlHelper.parser(new String(data));
                if (urlModel != null) {
                    urlUtil.setUrl(urlModel.getAppUrl(), urlModel.getMemberUrl(), urlModel.getMessageUrl());
                }
            }
            // The flag is cleared even when nothing was fetched, so a later run of failures can
            // try again.
            urlUtil.setLoadingUrl(false);
        }
    }
}

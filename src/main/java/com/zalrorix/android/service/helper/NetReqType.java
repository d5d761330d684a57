package com.zalrorix.android.service.helper;

/**
 * 网络请求的类型
 */
public enum NetReqType {
    /** 提交createReqParam()的字符串 */
    HTTP_CONNECTION,
    /** 提交createReqParams()的参数 */
    HTTP_CLIENT
}

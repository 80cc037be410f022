/*
 * Holds an error code and its description in public fields with getters;
 * RsEventUploader.reportError turns them into event parameters.
 */
package com.lansaren.android.log;

/**
 * 错误数据
 */
public class RsCustomerError {
    /**
     * 错误码
     */
    public int errorCode;
    /**
     * 错误描述
     */
    public String errorDesc;

    public RsCustomerError(int errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    public int getErrorCode() {
        return errorCode;
    }
    public String getErrorDesc() {
        return errorDesc;
    }
}

package com.melsatra.sdk.model.work.reference;

/**
 * 作品引用管理接口定义
 */
public interface IWorkReferenceReleasable {

    /**
     * 释放引用资源
     */
    void releaseReference();

    /**
     * 引用资源来源
     * @return 来源
     */
    String getReferenceFrom();
}

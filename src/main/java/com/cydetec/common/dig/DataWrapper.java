/*
 * Carries one submission for DbCache: a list of per-item records, the shared parameter set they
 * belong to, an optional completion callback and an upload policy.
 */
package com.cydetec.common.dig;

import java.util.List;

public class DataWrapper {
    public List<DigPostItemData> mPrivateData;
    public DigParams mPublicData;
    public DigCallBack mCallBack;
    /**
     * Not set by the constructor, so it stays 0 unless assigned before saving.
     */
    public int mUpLoadPolicy;

    public DataWrapper(List<DigPostItemData> privateData, DigParams publicData, DigCallBack callback) {
        this.mCallBack = callback;
        this.mPrivateData = privateData;
        this.mPublicData = publicData;
    }

    @Override
    public String toString() {
        return "DataWrapper{" +
                "mPrivateData=" + mPrivateData +
                ", mPublicData=" + mPublicData +
                ", mCallBack=" + mCallBack +
                ", mUpLoadPolicy=" + mUpLoadPolicy +
                '}';
    }
}

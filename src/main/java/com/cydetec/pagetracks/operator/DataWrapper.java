/*
 * Bundles one batch of item data with its shared parameters, a completion callback and an upload
 * policy code. All fields are public and mutable, and the constructor leaves mUpLoadPolicy at 0.
 */
package com.cydetec.pagetracks.operator;

import com.cydetec.pagetracks.dependency.TracksCallBack;

import java.util.List;

public class DataWrapper {
    public List<TracksItemData> mPrivateData;
    public TracksCallBack mCallBack;
    public TracksParams mPublicData;
    public int mUpLoadPolicy;

    public DataWrapper(List<TracksItemData> rowData, TracksParams publicData, TracksCallBack callBack) {
        mCallBack = callBack;
        mPrivateData = rowData;
        mPublicData = publicData;
    }

    @Override
    public String toString() {
        return "DataWrapper{" +
                "mPrivateData=" + mPrivateData +
                ", mCallBack=" + mCallBack +
                ", mPublicData=" + mPublicData +
                ", mUpLoadPolicy=" + mUpLoadPolicy +
                '}';
    }
}

/*
 * Extends the tracks item record with three storage-side fields (row id, params id, upload policy)
 * and converts between the two types. Converting to the cache copies only the shared fields;
 * converting back returns the same object as its base type, not a copy.
 */
package com.cydetec.pagetracks.operator;

public class TracksItemDataCache extends TracksItemData {
    /**
     * Marked transient, so serializers that honor the modifier leave these storage-only fields
     * out.
     */
    private transient String mRowId;
    private transient String mTracksParamId;
    private transient int mUploadPolicy;


    public String getRowId() {
        return mRowId;
    }

    public String getTracksParamId() {
        return mTracksParamId;
    }

    public int getUploadPolicy() {
        return mUploadPolicy;
    }

    public void setRowId(String rowId) {
        mRowId = rowId;
    }

    public void setTacksParamId(String tracksParamId) {
        mTracksParamId = tracksParamId;
    }

    public void setUploadPolicy(int uploadPolicy) {
        mUploadPolicy = uploadPolicy;
    }

    /**
     * Only id, ssid, activity class and custom params are copied, so the new cache starts with row
     * id and params id null and upload policy 0 until set.
     */
    public static TracksItemDataCache parseDigPostItemDataToCache(TracksItemData postData) {
        TracksItemDataCache cache = new TracksItemDataCache();
        cache.setUniqueIdentifier(postData.getUniqueIdentifier());
        cache.setSsid(postData.getSsid());
        cache.setActivityClass(postData.getActivityClass());
        cache.setCusParams(postData.getCusParams());
        return cache;
    }

    public static TracksItemData parseDigPostItemData(TracksItemDataCache cache) {
        return cache;
    }
}

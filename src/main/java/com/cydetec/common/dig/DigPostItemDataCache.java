/*
 * Event record used for local storage. It carries three extra values, a row id, the id of the
 * matching DigParams entry and an upload policy, all transient so Gson skips them. Two static
 * helpers move a record into this type and back.
 */
package com.cydetec.common.dig;

public class DigPostItemDataCache extends DigPostItemData {
    /**
     * 行id,不往服务端发送
     */
    private transient String mRowId;

    /**
     * 对应DigParams的id,不往服务端发送
     */
    private transient String mDigParamId;

    /**
     * 上传策略,不往服务端发送
     */
    private transient int mUploadPolicy;

    /**
     * Pairs the stored event with the DigParamsCache id it was recorded with.
     */
    public String getDigParamId() {
        return mDigParamId;
    }

    public String getRowId() {
        return mRowId;
    }

    /**
     * Defaults to 0 when never set.
     */
    public int getUploadPolicy() {
        return mUploadPolicy;
    }

    public void setDigParamId(String digParamId) {
        mDigParamId = digParamId;
    }

    public void setRowId(String rowId) {
        mRowId = rowId;
    }

    public void setUploadPolicy(int uploadPolicy) {
        mUploadPolicy = uploadPolicy;
    }

    /**
     * Builds a new cache record by copying the source's fields through their setters, plus the
     * public event field. The public uicode field is not copied. action and ref are shared with
     * the source, not cloned. Row id, param id and upload policy keep their defaults: null, null
     * and 0.
     */
    public static DigPostItemDataCache parseDigPostItemDataToCache(DigPostItemData source) {
        DigPostItemDataCache target = new DigPostItemDataCache();
        target.setSsid(source.getSsid());
        target.setAction(source.getAction());
        target.setRef(source.getRef());
        target.setAppVersion(source.getAppVersion());
        target.setActionType(source.getActionType());
        target.setDeviceModel(source.getDeviceModel());
        target.setOsVersion(source.getOsVersion());
        target.setCityId(source.getCityId());
        target.setEventId(source.getEventId());
        target.setNet(source.getNet());
        target.setNetProvider(source.getNetProvider());
        target.setProductId(source.getProductId());
        target.event = source.event;
        target.setIsWifi(source.getIsWifi());
        target.setPageTitle(source.getPageTitle());
        target.setDistinctId(source.getDistinctId());
        target.setIsFirstDay(source.getIsFirstDay());
        target.setIsFirstTime(source.getIsFirstTime());
        target.setResumeFromBackground(source.getResumeFromBackground());
        target.setEventDuration(source.getEventDuration());
        target.setRefer(source.getRefer());
        target.setTime(source.getTime());
        target.setUcid(source.getUcid());
        target.setClassName(source.getClassName());
        target.setLatitude(source.getLatitude());
        target.setLongitude(source.getLongitude());
        target.setRefererClassName(source.getRefererClassName());
        target.setSdkVersion(source.getSdkVersion());
        target.setUiCode(source.getUiCode());
        target.setBuildType(source.getBuildType());
        target.setStt(source.getStt());
        return target;
    }

    /**
     * Returns the same object, typed as the base class, so a stored record can be uploaded without
     * copying.
     */
    public static DigPostItemData parseDigPostItemData(DigPostItemDataCache dataCache) {
        return dataCache;
    }
}

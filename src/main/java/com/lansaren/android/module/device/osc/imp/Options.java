/*
 * Mutable holder of four camera capture options, with getters, setters and a toString that returns
 * whatever JsonUtil.toJson produces for this object. Unset fields stay null.
 */
package com.lansaren.android.module.device.osc.imp;

import androidx.annotation.Keep;

import com.lansaren.android.utils.JsonUtil;

@Keep
public class Options {
    public String captureMode;
    /**
     * Boxed Double, so an unset compensation stays null rather than 0.0.
     */
    public Double exposureCompensation;
    public String _filter;
    public String photoStitching;

    public String getCaptureMode() {
        return captureMode;
    }
    public Double getExposureCompensation() {
        return exposureCompensation;
    }
    public String getFilter() {
        return _filter;
    }
    public String getPhotoStitching() {
        return photoStitching;
    }
    public Options setCaptureMode(String captureMode) {
        this.captureMode = captureMode;
        return this;
    }
    public Options setExposureCompensation(Double exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
        return this;
    }
    public Options setFilter(String _filter) {
        this._filter = _filter;
        return this;
    }
    /**
     * Unlike the other three setters this returns void, so it cannot sit in the middle of a call
     * chain.
     */
    public void setPhotoStitching(String photoStitching) {
        this.photoStitching = photoStitching;
    }
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}

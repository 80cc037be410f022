/*
 * Capture settings on top of BaseParameters: capture mode, exposure compensation, HDR, filter,
 * stitching and an exposure bracket. Boxed and object fields stay null until set, and every setter
 * returns void, so calls cannot be chained.
 */
package com.lansaren.android.module.device.osc.imp.insta;

import androidx.annotation.Keep;

import com.lansaren.android.module.device.osc.model.BaseParameters;

@Keep
public class InstaCameraParameters extends BaseParameters {
    public String captureMode;
    public Double exposureCompensation;
    /**
     * Private with a setter but no getter, so only code in this class or reflection reads it.
     */
    private String hdr;
    public String _filter;
    public String photoStitching;
    private ExposureBracket exposureBracket;

    public String getCaptureMode() {
        return captureMode;
    }
    public ExposureBracket getExposureBracket() {
        return exposureBracket;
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

    public void setCaptureMode(String captureMode) {
        this.captureMode = captureMode;
    }
    /**
     * Stores the caller's instance, so later changes to its public fields show through here.
     */
    public void setExposureBracket(ExposureBracket exposureBracket) {
        this.exposureBracket = exposureBracket;
    }
    public void setExposureCompensation(Double exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
    }
    public void setFilter(String _filter) {
        this._filter = _filter;
    }
    public void setHdr(String hdr) {
        this.hdr = hdr;
    }
    public void setPhotoStitching(String photoStitching) {
        this.photoStitching = photoStitching;
    }
}

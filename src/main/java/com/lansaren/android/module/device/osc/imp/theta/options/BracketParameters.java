/*
 * Holds the settings for one shot of a bracket. Every value is a nullable boxed type, so an unset
 * field stays null. The constructors fill different subsets, and isFullParameter and isV3Parameter
 * report which subset is complete by checking for nulls.
 */
package com.lansaren.android.module.device.osc.imp.theta.options;

import java.io.Serializable;

public class BracketParameters implements Serializable {

    private Double aperture;
    private Integer _colorTemperature;
    private Double exposureCompensation;
    private Integer exposureProgram;
    private Integer iso;
    private Double shutterSpeed;
    private String whiteBalance;

    public BracketParameters() {
    }

    /**
     * Leaves exposure program, aperture, exposure compensation and white balance null, so both
     * isFullParameter and isV3Parameter return false.
     */
    public BracketParameters(Integer iso, Double shutterSpeed, Integer _colorTemperature) {
        this.iso = iso;
        this.shutterSpeed = shutterSpeed;
        this._colorTemperature = _colorTemperature;
    }

    /**
     * Leaves aperture null, so with the other values non-null isV3Parameter is true and
     * isFullParameter is false.
     */
    public BracketParameters(Integer exposureProgram, Double shutterSpeed, Integer iso, Double exposureCompensation,
                             String whiteBalance, Integer _colorTemperature) {
        this.exposureProgram = exposureProgram;
        this.shutterSpeed = shutterSpeed;
        this.iso = iso;
        this.exposureCompensation = exposureCompensation;
        this.whiteBalance = whiteBalance;
        this._colorTemperature = _colorTemperature;
    }

    /**
     * Sets every field, so with no null arguments both checks return true.
     */
    public BracketParameters(Integer exposureProgram, Double aperture, Double shutterSpeed, Integer iso,
                             Double exposureCompensation, String whiteBalance, Integer _colorTemperature) {
        this.exposureProgram = exposureProgram;
        this.aperture = aperture;
        this.shutterSpeed = shutterSpeed;
        this.iso = iso;
        this.exposureCompensation = exposureCompensation;
        this.whiteBalance = whiteBalance;
        this._colorTemperature = _colorTemperature;
    }

    public Double getAperture() {
        return aperture;
    }

    public Integer getColorTemperature() {
        return _colorTemperature;
    }

    public Double getExposureCompensation() {
        return exposureCompensation;
    }

    public Integer getExposureProgram() {
        return exposureProgram;
    }

    public Integer getIso() {
        return iso;
    }

    public Double getShutterSpeed() {
        return shutterSpeed;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }

    public boolean isFullParameter() {
        // iso, shutterSpeed and colorTemperature are not checked, so they may be null even when
        // this returns true.
        if (exposureProgram == null || aperture == null || exposureCompensation == null || whiteBalance == null) {
            return false;
        }
        return true;
    }

    public boolean isV3Parameter() {
        // Same as isFullParameter without the aperture check, so any object that passes
        // isFullParameter also passes this.
        if (exposureProgram == null || exposureCompensation == null || whiteBalance == null) {
            return false;
        }
        return true;
    }

    public void setAperture(Double aperture) {
        this.aperture = aperture;
    }

    public void setColorTemperature(Integer colorTemperature) {
        _colorTemperature = colorTemperature;
    }

    public void setExposureCompensation(Double exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
    }

    public void setExposureProgram(Integer exposureProgram) {
        this.exposureProgram = exposureProgram;
    }

    public void setIso(Integer iso) {
        this.iso = iso;
    }

    public void setShutterSpeed(Double shutterSpeed) {
        this.shutterSpeed = shutterSpeed;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public int describeContents() {
        return 0;
    }
}

/*
 * Carries the exposure settings for one shot of a bracket sequence. The three constructors fill
 * different subsets of fields and leave the rest null: one includes aperture, one omits it, and
 * one sets only ISO, shutter speed and color temperature. isFullParameter and isV3Parameter then
 * classify an instance by which fields are non-null, and AutoBracket applies these checks to its
 * first entry.
 */
package com.lansaren.dimensionplus.panocamera.theta.options;

import java.io.Serializable;

public class BracketParameters implements Serializable {
    /**
     * Every field is boxed so that null can mean "not set", which the two checks below rely on.
     */
    private Integer exposureProgram;
    private Integer iso;
    private Double shutterSpeed;
    private Double aperture;
    private Double exposureCompensation;
    private String whiteBalance;
    private Integer _colorTemperature;

    public BracketParameters() {
    }

    /**
     * Shutter speed comes before iso in this signature. Aperture stays null, so isFullParameter is
     * false here while isV3Parameter can still be true.
     */
    public BracketParameters(
            Integer exposureProgram,
            Double shutterSpeed,
            Integer iso,
            Double exposureCompensation,
            String whiteBalance,
            Integer _colorTemperature) {
        this.exposureProgram = exposureProgram;
        this.shutterSpeed = shutterSpeed;
        this.iso = iso;
        this.exposureCompensation = exposureCompensation;
        this.whiteBalance = whiteBalance;
        this._colorTemperature = _colorTemperature;
    }

    /**
     * Aperture is the second argument, ahead of shutter speed and iso.
     */
    public BracketParameters(
            Integer exposureProgram,
            Double aperture,
            Double shutterSpeed,
            Integer iso,
            Double exposureCompensation,
            String whiteBalance,
            Integer _colorTemperature) {
        this.exposureProgram = exposureProgram;
        this.aperture = aperture;
        this.shutterSpeed = shutterSpeed;
        this.iso = iso;
        this.exposureCompensation = exposureCompensation;
        this.whiteBalance = whiteBalance;
        this._colorTemperature = _colorTemperature;
    }
    /**
     * Exposure program, compensation and white balance stay null, so both isFullParameter and
     * isV3Parameter return false.
     */
    public BracketParameters(Integer iso, Double shutterSpeed, Integer _colorTemperature) {
        this.iso = iso;
        this.shutterSpeed = shutterSpeed;
        this._colorTemperature = _colorTemperature;
    }

    /**
     * Only exposure program, aperture, compensation and white balance are checked; iso, shutter
     * speed and color temperature are ignored.
     */
    public boolean isFullParameter() {
        return  (exposureProgram != null
                && aperture != null
        && exposureCompensation != null
        && whiteBalance != null);
    }

    /**
     * The same test as isFullParameter without aperture, so every instance that passes
     * isFullParameter also passes this one.
     */
    public boolean isV3Parameter() {
        return (exposureProgram != null && exposureCompensation != null
                && whiteBalance != null);
    }

    public Integer getExposureProgram() {
        return exposureProgram;
    }

    public void setExposureProgram(Integer exposureProgram) {
        this.exposureProgram = exposureProgram;
    }

    public Integer getIso() {
        return iso;
    }

    public void setIso(Integer iso) {
        this.iso = iso;
    }

    public Double getShutterSpeed() {
        return shutterSpeed;
    }

    public void setShutterSpeed(Double shutterSpeed) {
        this.shutterSpeed = shutterSpeed;
    }

    public Double getAperture() {
        return aperture;
    }

    public void setAperture(Double aperture) {
        this.aperture = aperture;
    }

    public Double getExposureCompensation() {
        return exposureCompensation;
    }

    public void setExposureCompensation(Double exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public Integer getColorTemperature() {
        return _colorTemperature;
    }

    public void setColorTemperature(Integer colorTemperature) {
        this._colorTemperature = colorTemperature;
    }


    public int describeContents() {
        return 0;
    }
}

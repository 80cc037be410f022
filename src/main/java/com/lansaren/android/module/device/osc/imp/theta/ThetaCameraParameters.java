package com.lansaren.android.module.device.osc.imp.theta;

import androidx.annotation.Keep;

import com.lansaren.android.module.device.osc.imp.theta.options.AutoBracket;
import com.lansaren.android.module.device.osc.imp.theta.options.FileFormat;
import com.lansaren.android.module.device.osc.imp.theta.options.OptionsTable;
import com.lansaren.android.module.device.osc.imp.theta.options.TimeShift;
import com.lansaren.android.module.device.osc.model.BaseParameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ThetaCameraParameters
 */
@Keep
public class ThetaCameraParameters extends BaseParameters implements Serializable {
    /**
     * Every option is a nullable wrapper, and null means unset; update() and
     * getFormattedSetOptions() rely on that. The class is Serializable, so each field type must be
     * serializable too.
     */
    private Integer offDelay;
    private Integer _shutterVolume;
    private String _gain;
    private AutoBracket _autoBracket;
    private TimeShift _timeShift;
    private Integer exposureDelay;
    private Integer _maxRecordableTime;
    private Date dateTimeZone;
    private String _preset;
    private Integer _compositeShootingTime;
    private Integer _compositeShootingOutputInterval;
    private String _bitrate;
    private String whiteBalance;
    private Integer _colorTemperature;
    private Integer exposureProgram;
    private Integer iso;
    private Integer isoAutoHighLimit;
    private Double shutterSpeed;
    public Double exposureCompensation;
    public String _filter;

    public String captureMode;
    private FileFormat fileFormat;
    private String _function;
    public String photoStitching;
    private String videoStitching;
    private String _visibilityReduction;
    /**
     * No accessor exists for this; only cleanToGetOnlyParameters() touches it in this class.
     */
    private Integer remainingVideoSeconds;
    /**
     * Set through its setter or update(), but no getter reads it.
     */
    private Integer clientVersion;
    private Long remainingSpace;
    private Integer remainingPictures;
    private Integer sleepDelay;
    private Double aperture;
    /**
     * Filled only by setAutoBracketDataArray(), which boxes each byte; update() never copies it.
     */
    private List<Byte> _autoBracketDataArray;
    private Integer _latestEnabledExposureDelayTime;
    private Double _wlanFrequency;
    private String _networkType;
    private String _username;
    private String _password;
    private String _bluetoothPower;
    private List<Double> _wlanFrequencySupport;
    private String _bluetoothRole;
    /**
     * _captureInterval and _captureNumber have no accessors; only update() moves them between
     * instances.
     */
    private Integer _captureInterval;
    private Integer _captureNumber;
    private Integer captureInterval;
    private Integer captureNumber;
    private String _topBottomCorrection;
    private String _ssid;
    private String wifiPassword;
    /**
     * Every option starts null, so a fresh instance overrides nothing when passed to update().
     */
    public ThetaCameraParameters() {
        super();
    }

    /**
     * Clears the status-only values (remaining space, pictures, video seconds and supported WLAN frequencies).
     */
    public void cleanToGetOnlyParameters() {
        // Every other option keeps its current value.
        remainingSpace = null;
        remainingPictures = null;
        remainingVideoSeconds = null;
        _wlanFrequencySupport = null;
    }

    /**
     * Get aperture value.
     *
     * @return aperture value.
     */
    public Double getApertureValue() {
        // Reads the aperture field; setApertureValue() and update() write the same field.
        return aperture;
    }
    /**
     * Get option-auto-bracket
     *
     * @return option
     */
    public AutoBracket getAutoBracket() {
        return _autoBracket;
    }
    /**
     * Get auto bracket data array.
     *
     * @return a list of bytes.
     */
    public List<Byte> getAutoBracketDataArray() {
        // Returns the internal list, so changes made by the caller alter this object.
        return _autoBracketDataArray;
    }
    /**
     * Get bitrate of movie.
     *
     * @return bitrate string
     */
    public String getBitrate() {
        return _bitrate;
    }
    /**
     * Get Bluetooth power value.
     *
     * @return The power value of Bluetooth.
     */
    public String getBluetoothPower() {
        return _bluetoothPower;
    }
    /**
     * Get Bluetooth role.
     *
     * @return The Bluetooth role.
     */
    public String getBluetoothRole() {
        return _bluetoothRole;
    }
    /**
     * Get capture mode.
     *
     * @return capture mode string
     */
    public String getCaptureMode() {
        return captureMode;
    }

    /**
     * Get Color temperature
     *
     * @return color temperature Value
     */
    public Integer getColorTemperature() {
        return _colorTemperature;
    }

    /**
     * Get the time of the composite shooting output interval
     *
     * @return the time of the composite shooting output interval
     */
    public Integer getCompositeShootingOutputInterval() {
        return _compositeShootingOutputInterval;
    }
    /**
     * Get the time of the composite shooting
     *
     * @return the time of the composite shooting
     */
    public Integer getCompositeShootingTime() {
        return _compositeShootingTime;
    }
    /**
     * Get the date and timezone
     *
     * @return the date and timezone
     */
    public Date getDateTimeZone() {
        return dateTimeZone;
    }
    /**
     * Get the exposure compensation.
     *
     * @return exposure compensation value
     */
    public Double getExposureCompensation() {
        return exposureCompensation;
    }
    /**
     * Get the exposure delay time.
     *
     * @return exposure delay time
     */
    public Integer getExposureDelay() {
        return exposureDelay;
    }
    /**
     * Get Exposure program mode.
     *
     * @return The exposure program value.
     */
    public Integer getExposureProgram() {
        return exposureProgram;
    }
    public FileFormat getFileFormat() {
        return fileFormat;
    }
    public String getFilter() {
        return _filter;
    }

    /**
     * Get set parameters (formated )
     */
    public ThetaCameraParameters getFormattedSetOptions() {
        // Works on a copy so this instance stays unchanged. Only fields that update() copies are
        // carried over, so photoStitching, the remaining counts, the auto bracket data array, the
        // latest exposure delay time and the supported frequencies are always absent from the
        // result.
        ThetaCameraParameters options = new ThetaCameraParameters();
        // update() copies references, so the fileFormat, auto bracket, time shift and date objects
        // are shared with this instance.
        options.update(this);

        // remove options conflicts with captureMode
        if (captureMode != null) {
            // Any exposure, filter, format or delay value takes precedence over captureMode. For
            // example, with iso set, the copy is returned without captureMode. The test reads this
            // instance's fields, which equal the copy's at this point.
            if (_filter != null || exposureProgram != null || shutterSpeed != null || iso != null || aperture != null || exposureCompensation != null
                    || whiteBalance != null || fileFormat != null || exposureDelay != null) {
                options.setCaptureMode(null);
            }
        }
        // The local captureMode shadows the field and is built from this instance's string. The
        // video test below therefore still sees the original mode even after the copy's
        // captureMode was cleared.
        OptionsTable.Function function = OptionsTable.Function.getFromValue(_function);
        OptionsTable.CaptureMode captureMode = OptionsTable.CaptureMode.getFromValue(this.captureMode);

        // remove options conflicts with function
        if ((function != null && !function.isMySettingMode()) || (captureMode != null && captureMode.isVideo())) {
            // Cleared on the copy only; this instance keeps its shooting method.
            options.setShootingMethod(null);
        }
        // An exposure delay takes precedence over function, so function is dropped whenever both
        // are present.
        if (exposureDelay != null && function != null) {
            options.setFunction(null);
        }

        // A new instance each call; the caller may change it freely, except for the shared option
        // objects noted above.
        return options;
    }
    /**
     * Get function.
     *
     * @return function string
     */
    public String getFunction() {
        return _function;
    }
    public String getGain() {
        return _gain;
    }
    /**
     * Get iso.
     *
     * @return iso value.
     */
    public Integer getIso() {
        return iso;
    }
    /**
     * Get upper iso limit for auto iso adjustment control
     *
     * @return iso limit value.
     */
    public Integer getIsoAutoHighLimit() {
        return isoAutoHighLimit;
    }
    /**
     * Get latest enabled exposure delay time
     *
     * @return latest enabled exposure delay time
     */
    public Integer getLatestEnabledExposureDelayTime() {
        return _latestEnabledExposureDelayTime;
    }
    public Integer getMaxRecordableTime() {
        return _maxRecordableTime;
    }
    /**
     * Get network type
     *
     * @return network type
     */
    public String getNetworkType() {
        return _networkType;
    }
    /**
     * Get off delay time.
     *
     * @return off delay time
     */
    public Integer getOffDelay() {
        return offDelay;
    }
    /**
     * Get password of camera connection
     *
     * @return password string
     */
    public String getPassword() {
        return _password;
    }
    /**
     * Get photo stitching.
     *
     * @return stitching string
     */
    public String getPhotoStitching() {
        return photoStitching;
    }
    public String getPreset() {
        return _preset;
    }
    public Integer getRemainingPictures() {
        return remainingPictures;
    }
    public Long getRemainingSpace() {
        return remainingSpace;
    }
    /**
     * Get shooting method.
     *
     * @return shooting method string
     */
    public String getShootingMethod() {
        return _shootingMethod;
    }

    /**
     * Get shutter speed.
     *
     * @return shutter speed value.
     */
    public Double getShutterSpeed() {
        return shutterSpeed;
    }
    public Integer getShutterVolume() {
        return _shutterVolume;
    }
    public Integer getSleepDelay() {
        return sleepDelay;
    }
    /**
     * Get ssid
     *
     * @return ssid string
     */
    public String getSsid() {
        return _ssid;
    }
    /**
     * Get time shift interval and capture number
     *
     * @return time shift option
     */
    public TimeShift getTimeShift() {
        return _timeShift;
    }
    /**
     * Get top bottom correction.
     *
     * @return string of top bottom correction.
     */
    public String getTopBottomCorrection() {
        return _topBottomCorrection;
    }
    /**
     * Get username
     *
     * @return string of the username
     */
    public String getUsername() {
        return _username;
    }
    public String getVideoStitching() {
        return videoStitching;
    }
    public String getVisibilityReduction() {
        return _visibilityReduction;
    }
    public String getWhiteBalance() {
        return whiteBalance;
    }
    /**
     * Get wifi password of camera hotspot
     *
     * @return String
     */
    public String getWifiPassword() {
        return wifiPassword;
    }

    /**
     * Get Wi-Fi frequency.
     *
     * @return The Wi-fi frequency.
     */
    public Double getWlanFrequency() {
        return _wlanFrequency;
    }
    public List<Double> getWlanFrequencySupport() {
        return _wlanFrequencySupport;
    }

    /**
     * Set aperture value for capture
     *
     * @param aperture aperture value
     * @return this
     */
    public ThetaCameraParameters setApertureValue(Double aperture) {
        this.aperture = aperture;
        return this;
    }
    /**
     * Set option-auto-bracket
     *
     * @param bracket option value
     * @return this
     */
    public ThetaCameraParameters setAutoBracket(AutoBracket bracket) {
        this._autoBracket = bracket;
        return this;
    }

    /**
     * Set auto bracket data array.
     *
     * @param dataArray an array of bytes.
     */
    public void setAutoBracketDataArray(byte[] dataArray) {
        // Replaces any earlier list rather than appending to it. An empty array gives an empty
        // list, not null, and a null array throws NullPointerException in the loop.
        this._autoBracketDataArray = new ArrayList<>();
        for (byte b : dataArray) {
            this._autoBracketDataArray.add(b);
        }
    }
    /**
     * Set bitrate of movie.
     *
     * @param bitrate The bitrate string
     * @return this
     */
    public ThetaCameraParameters setBitrate(String bitrate) {
        this._bitrate = bitrate;
        return this;
    }
    /**
     * Set Bluetooth power value.
     *
     * @param bluetoothPower The power value
     * @return this
     */
    public ThetaCameraParameters setBluetoothPower(String bluetoothPower) {
        this._bluetoothPower = bluetoothPower;
        return this;
    }
    /**
     * Set Bluetooth role.
     *
     * @param bluetoothRole The Bluetooth role.
     * @return this
     */
    public ThetaCameraParameters setBluetoothRole(String bluetoothRole) {
        this._bluetoothRole = bluetoothRole;
        return this;
    }
    /**
     * Set capture mode.
     *
     * @param captureMode capture mode string
     */
    public void setCaptureMode(String captureMode) {
        // Returns void, unlike most setters here, so it cannot be chained. The same holds for
        // setExposureCompensation, setFilter, setPhotoStitching, setSsid, setClientVersion and
        // setWlanFrequencySupport.
        this.captureMode = captureMode;
    }
    public void setClientVersion(Integer clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * Set Color Temperature
     *
     * @param colorTemperature Color temperature value.
     * @return this
     */
    public ThetaCameraParameters setColorTemperature(Integer colorTemperature) {
        this._colorTemperature = colorTemperature;
        return this;
    }

    /**
     * Set composite shooting output interval
     *
     * @param time the time of the composite shooting output interval
     * @return this
     */
    public ThetaCameraParameters setCompositeShootingOutputInterval(Integer time) {
        this._compositeShootingOutputInterval = time;
        return this;
    }

    /**
     * Set shooting time of composite shooting
     *
     * @param time the time of the composite shooting
     * @return this
     */
    public ThetaCameraParameters setCompositeShootingTime(Integer time) {
        this._compositeShootingTime = time;
        return this;
    }

    /**
     * Set date time zone
     *
     * @param value date time zone Value.
     * @return this
     */
    public ThetaCameraParameters setDateTimeZone(Date value) {
        this.dateTimeZone = value;
        return this;
    }

    public void setExposureCompensation(Double compensation) {
        this.exposureCompensation = compensation;
    }
    /**
     * Set exposure delay time.
     *
     * @param exposureDelay exposure delay time
     * @return this
     */
    public ThetaCameraParameters setExposureDelay(Integer exposureDelay) {
        this.exposureDelay = exposureDelay;
        return this;
    }
    /**
     * Set exposure program mode.
     *
     * @param value exposure program value
     * @return this
     */
    public ThetaCameraParameters setExposureProgram(Integer value) {
        this.exposureProgram = value;
        return this;
    }
    /**
     * Set file format
     *
     * @param fileFormat fileFormatObject
     * @return this
     */
    public ThetaCameraParameters setFileFormat(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
        return this;
    }
    public void setFilter(String filter) {
        this._filter = filter;
    }
    /**
     * Copied by update(), and removed in getFormattedSetOptions() for video modes or functions
     * other than my-setting mode.
     */
    private String _shootingMethod;
    /**
     * Set function.
     *
     * @param function function string
     * @return this
     */
    public ThetaCameraParameters setFunction(String function) {
        this._function = function;
        return this;
    }

    /**
     * Set Gain
     *
     * @param gain gain string
     * @return this
     */
    public ThetaCameraParameters setGain(String gain) {
        this._gain = gain;
        return this;
    }

    /**
     * Set iso.
     *
     * @param value iso value.
     * @return this
     */
    public ThetaCameraParameters setIso(Integer value) {
        this.iso = value;
        return this;
    }
    /**
     * Set upper iso limit for auto iso adjustment control.
     *
     * @param value iso limit value
     * @return this
     */
    public ThetaCameraParameters setIsoAutoHighLimit(Integer value) {
        this.isoAutoHighLimit = value;
        return this;
    }
    /**
     * Set latest enabled exposure delay time
     *
     * @param latestEnabledExposureDelayTime set latest enabled exposure delay time
     */
    public void setLatestEnabledExposureDelayTime(int latestEnabledExposureDelayTime) {
        // Takes a primitive int, so this setter can never reset the value to null.
        this._latestEnabledExposureDelayTime = latestEnabledExposureDelayTime;
    }

    /**
     * Set maxRecordableTime
     *
     * @param maxRecordableTime A max recordable time.
     * @return this
     */
    public ThetaCameraParameters setMaxRecordableTime(Integer maxRecordableTime) {
        this._maxRecordableTime = maxRecordableTime;
        return this;
    }
    /**
     * Set network type
     *
     * @param networkType network type
     * @return this
     */
    public ThetaCameraParameters setNetworkType(String networkType) {
        this._networkType = networkType;
        return this;
    }

    public ThetaCameraParameters setOffDelay(Integer offDelay) {
        this.offDelay = offDelay;
        return this;
    }
    /**
     * Set password of camera connection
     *
     * @param password password string
     * @return this
     */
    public ThetaCameraParameters setPassword(String password) {
        this._password = password;
        return this;
    }
    /**
     * Set photo stitching.
     *
     * @param stitching stitching string
     */
    public void setPhotoStitching(String stitching) {
        this.photoStitching = stitching;
    }
    /**
     * Set preset Value
     *
     * @param preset Set the preset value
     * @return this
     */
    public ThetaCameraParameters setPreset(String preset) {
        this._preset = preset;
        return this;
    }

    /**
     * Set remaining pictures
     *
     * @param value remaining pictures possible
     * @return this
     */
    public ThetaCameraParameters setRemainingPictures(Integer value) {
        this.remainingPictures = value;
        return this;
    }

    /**
     * Set remaining space.
     *
     * @param value remaining space
     * @return this
     */
    public ThetaCameraParameters setRemainingSpace(Long value) {
        this.remainingSpace = value;
        return this;
    }
    /**
     * Set shooting method.
     *
     * @param method shooting method string
     * @return this
     */
    public ThetaCameraParameters setShootingMethod(String method) {
        this._shootingMethod = method;
        return this;
    }
    /**
     * Set shutter speed.
     *
     * @param value shutter speed value.
     * @return this
     */
    public ThetaCameraParameters setShutterSpeed(Double value) {
        this.shutterSpeed = value;
        return this;
    }

    /**
     * Set shutter volume.
     *
     * @param shutterVolume int
     * @return this
     */
    public ThetaCameraParameters setShutterVolume(Integer shutterVolume) {
        this._shutterVolume = shutterVolume;
        return this;
    }
    /**
     * Set sleep delay time
     *
     * @param sleepDelay sleepDelay
     * @return this
     */
    public ThetaCameraParameters setSleepDelay(Integer sleepDelay) {
        this.sleepDelay = sleepDelay;
        return this;
    }

    /**
     * Set ssid of camera hotspot
     *
     * @param ssid ssid
     */
    public void setSsid(String ssid) {
        this._ssid = ssid;
    }

    /**
     * set time shift interval and capture number
     *
     * @param option time shift option object
     * @return this
     */
    public ThetaCameraParameters setTimeShift(TimeShift option) {
        this._timeShift = option;
        return this;
    }
    /**
     * Set top bottom correction.
     *
     * @param correction string of top bottom correction.
     * @return this
     */
    public ThetaCameraParameters setTopBottomCorrection(String correction) {
        this._topBottomCorrection = correction;
        return this;
    }
    /**
     * Set username
     *
     * @param username username string
     * @return this
     */
    public ThetaCameraParameters setUsername(String username) {
        this._username = username;
        return this;
    }
    public ThetaCameraParameters setVideoStitching(String videoStitching) {
        this.videoStitching = videoStitching;
        return this;
    }
    public ThetaCameraParameters setVisibilityReduction(String visibilityReduction) {
        this._visibilityReduction = visibilityReduction;
        return this;
    }
    /**
     * Set white balance mode.
     *
     * @param whiteBalance white balance string
     * @return this
     */
    public ThetaCameraParameters setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
        return this;
    }

    /**
     * Set wifi password
     *
     * @param password string of wifi password
     * @return this
     */
    public ThetaCameraParameters setWifiPassword(String password) {
        this.wifiPassword = password;
        return this;
    }
    /**
     * Set Wi-Fi frequency.
     *
     * @param frequency The Wi-fi frequency.
     * @return this
     */
    public ThetaCameraParameters setWlanFrequency(Double frequency) {
        this._wlanFrequency = frequency;
        return this;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setWlanFrequencySupport(List<Double> _wlanFrequencySupport) {
        this._wlanFrequencySupport = _wlanFrequencySupport;
    }

    /**
     * update option parameters. update value only if the value is not null.
     *
     * @param newOption the parameters to copy from
     */
    public void update(ThetaCameraParameters newOption) {
        // newOption must not be null. A null field never clears the current value, so unsetting an
        // option needs its setter called with null. photoStitching, the remaining counts, the auto
        // bracket data array, the latest exposure delay time and the supported frequencies are
        // never copied. Object values are shared, not duplicated.
        if (newOption.captureMode != null) {
            this.captureMode = newOption.captureMode;
        }
        if (newOption._function != null) {
            this._function = newOption._function;
        }
        if (newOption._shootingMethod != null) {
            this._shootingMethod = newOption._shootingMethod;
        }
        if (newOption.exposureProgram != null) {
            this.exposureProgram = newOption.exposureProgram;
        }
        if (newOption.iso != null) {
            this.iso = newOption.iso;
        }
        if (newOption.isoAutoHighLimit != null) {
            this.isoAutoHighLimit = newOption.isoAutoHighLimit;
        }
        if (newOption.shutterSpeed != null) {
            this.shutterSpeed = newOption.shutterSpeed;
        }
        if (newOption.aperture != null) {
            this.aperture = newOption.aperture;
        }
        if (newOption.whiteBalance != null) {
            this.whiteBalance = newOption.whiteBalance;
        }
        if (newOption._colorTemperature != null) {
            this._colorTemperature = newOption._colorTemperature;
        }
        if (newOption.exposureCompensation != null) {
            this.exposureCompensation = newOption.exposureCompensation;
        }
        if (newOption.fileFormat != null) {
            this.fileFormat = newOption.fileFormat;
        }
        if (newOption._bitrate != null) {
            this._bitrate = newOption._bitrate;
        }
        if (newOption.videoStitching != null) {
            this.videoStitching = newOption.videoStitching;
        }
        if (newOption._maxRecordableTime != null) {
            this._maxRecordableTime = newOption._maxRecordableTime;
        }
        if (newOption._topBottomCorrection != null) {
            this._topBottomCorrection = newOption._topBottomCorrection;
        }
        if (newOption.exposureDelay != null) {
            this.exposureDelay = newOption.exposureDelay;
        }
        if (newOption._captureInterval != null) {
            this._captureInterval = newOption._captureInterval;
        }
        // captureInterval is not declared in this class and is separate from _captureInterval;
        // each is copied on its own, as are the two capture number fields below.
        if (newOption.captureInterval != null) {
            this.captureInterval = newOption.captureInterval;
        }
        if (newOption._captureNumber != null) {
            this._captureNumber = newOption._captureNumber;
        }
        if (newOption.captureNumber != null) {
            this.captureNumber = newOption.captureNumber;
        }
        if (newOption._autoBracket != null) {
            this._autoBracket = newOption._autoBracket;
        }
        if (newOption._compositeShootingTime != null) {
            this._compositeShootingTime = newOption._compositeShootingTime;
        }
        if (newOption._compositeShootingOutputInterval != null) {
            this._compositeShootingOutputInterval = newOption._compositeShootingOutputInterval;
        }
        if (newOption._filter != null) {
            this._filter = newOption._filter;
        }
        if (newOption._gain != null) {
            this._gain = newOption._gain;
        }
        if (newOption.sleepDelay != null) {
            this.sleepDelay = newOption.sleepDelay;
        }
        if (newOption.offDelay != null) {
            this.offDelay = newOption.offDelay;
        }
        if (newOption.dateTimeZone != null) {
            this.dateTimeZone = newOption.dateTimeZone;
        }
        if (newOption._shutterVolume != null) {
            this._shutterVolume = newOption._shutterVolume;
        }
        if (newOption._ssid != null) {
            this._ssid = newOption._ssid;
        }
        if (newOption.wifiPassword != null) {
            this.wifiPassword = newOption.wifiPassword;
        }
        if (newOption._wlanFrequency != null) {
            this._wlanFrequency = newOption._wlanFrequency;
        }
        if (newOption._networkType != null) {
            this._networkType = newOption._networkType;
        }
        if (newOption._username != null) {
            this._username = newOption._username;
        }
        if (newOption._password != null) {
            this._password = newOption._password;
        }
        if (newOption._bluetoothPower != null) {
            this._bluetoothPower = newOption._bluetoothPower;
        }
        if (newOption._visibilityReduction != null) {
            this._visibilityReduction = newOption._visibilityReduction;
        }
        if (newOption._preset != null) {
            this._preset = newOption._preset;
        }
        if (newOption._bluetoothRole != null) {
            this._bluetoothRole = newOption._bluetoothRole;
        }
        if (newOption._timeShift != null) {
            this._timeShift = newOption._timeShift;
        }
        if (newOption.clientVersion != null) {
            this.clientVersion = newOption.clientVersion;
        }
    }

    public int describeContents() {
        return 0;
    }
}

/*
 * Holds camera option values, nearly all nullable, with setters that mostly return the same
 * instance so calls can be chained. update merges another instance into this one field by field,
 * overwriting only where the source value is non-null. getFormattedSetOptions relies on update to
 * build a copy, then removes capture mode, shooting method or function from that copy depending on
 * which other options are present. cleanToGetOnlyParameters nulls four fields in place and leaves
 * the rest untouched. Null means "not set" throughout, because update and the checks in
 * getFormattedSetOptions test for null rather than for a value.
 */
package com.lansaren.dimensionplus.panocamera.theta;

import com.lansaren.android.module.device.osc.imp.Options;
import com.lansaren.dimensionplus.panocamera.theta.options.AutoBracket;
import com.lansaren.dimensionplus.panocamera.theta.options.FileFormat;
import com.lansaren.dimensionplus.panocamera.theta.options.OptionsTable;
import com.lansaren.dimensionplus.panocamera.theta.options.TimeShift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThetaOptions extends Options implements Serializable {

    /**
     * Options are kept in boxed types so that null can mark an option as unset; both update and
     * getFormattedSetOptions depend on that distinction.
     */
    private String _function;
    private String _shootingMethod;
    private Integer exposureProgram;
    private Integer iso;
    private Integer isoAutoHighLimit;
    private Double shutterSpeed;
    private Double aperture;
    private String whiteBalance;
    private Integer _colorTemperature;
    private String videoStitching;
    private String _topBottomCorrection;
    private FileFormat fileFormat;
    private String _bitrate;
    private Integer _maxRecordableTime;
    private Integer exposureDelay;
    /**
     * Set only through setLatestEnabledExposureDelayTime, and update does not copy it, so copies
     * built from this object leave it null.
     */
    private Integer _latestEnabledExposureDelayTime;
    private AutoBracket _autoBracket;
    /**
     * Filled only by setAutoBracketDataArray; update does not carry it over, so a copy from
     * getFormattedSetOptions has no bracket data array.
     */
    private List<Byte> _autoBracketDataArray;
    private Integer _compositeShootingTime;
    private Integer _compositeShootingOutputInterval;
    private String _gain;
    /**
     * remainingSpace, remainingPictures and remainingVideoSeconds are nulled by
     * cleanToGetOnlyParameters and are never copied by update.
     */
    private Long remainingSpace;
    private Integer remainingPictures;
    private Integer remainingVideoSeconds;
    private Integer sleepDelay;
    private Integer offDelay;
    private Date dateTimeZone;
    private Integer _shutterVolume;
    private String _ssid;
    private String wifiPassword;
    private Double _wlanFrequency;
    private List<Double> _wlanFrequencySupport;
    private String _networkType;
    private String _username;
    private String _password;
    private TimeShift _timeShift;
    private Integer _remainingVideos;
    private String _preset;
    private String _bluetoothPower;
    private String _visibilityReduction;
    private String _bluetoothRole;
    /**
     * update merges the plain pair and the underscore-prefixed pair independently, and this class
     * offers no accessors for any of the four.
     */
    private Integer captureInterval, captureNumber;
    private Integer _captureInterval, _captureNumber;

    /**
     * Mutates this instance rather than a copy, nulling the three remaining-value fields and the
     * supported-frequency list; every other field keeps its value.
     */
    public void cleanToGetOnlyParameters(){
        remainingSpace = null;
        remainingPictures = null;
        remainingVideoSeconds = null;
        _wlanFrequencySupport = null;
    }

    /**
     * Returns a new instance and leaves this one unchanged; every decision below reads this
     * object's fields, not the copy's. Example: captureMode set, iso 100 and exposureDelay 5, with
     * a function that resolves → the copy loses captureMode and function, and it also loses the
     * shooting method when the function is not in my-setting mode.
     */
    public ThetaOptions getFormattedSetOptions(){

        // Se sono presenti parametri di scatto, il capture mode non viene impostato
        ThetaOptions copy = new ThetaOptions();
        // update copies only non-null fields, so the copy starts with every set option except
        // those update skips, such as the remaining counts, the frequency support list, the
        // bracket data array and the latest delay time.
        copy.update(this);
        // captureMode, _filter and exposureCompensation are inherited from Options. Example:
        // captureMode set with iso 100 → the copy's captureMode becomes null; captureMode set with
        // none of these nine parameters → it is kept.
        if(captureMode != null && (_filter != null || exposureProgram != null || shutterSpeed != null || iso != null
                || aperture != null || exposureCompensation != null || whiteBalance != null || fileFormat != null
                || exposureDelay != null)){
            // The cast fixes the parameter type under which null is passed to setCaptureMode.
            copy.setCaptureMode((String) null);
        }

        // La modalità scatto riceve un parametro solamente se:
        //  1. la funzione è assente o in mysetting mode
        //  2. il capture mode non è di tipo video
        OptionsTable.Function f = OptionsTable.Function.getFromValue(_function);
        // cm is parsed from this object's captureMode, not the copy's, so the video check still
        // sees a capture mode that the previous step removed from the copy.
        OptionsTable.CaptureMode cm = OptionsTable.CaptureMode.getFromValue(captureMode);
        // The empty branch means the copy keeps whatever shooting method update gave it. Example:
        // f null and cm not video → kept; cm video → cleared even when f is null; f present but
        // not my-setting → cleared.
        if((f == null || f.isMySettingMode()) && !(cm != null && cm.isVideo())){

        }else{
            copy.setShootingMethod((String) null);
        }

        // Se è impostato il tempo di delay, la funzione non viene inviata
        if(exposureDelay != null && f != null){
            copy.setFunction((String) null);
        }

        return copy;
    }

    public TimeShift getTimeShift(){
        return _timeShift;
    }
    public ThetaOptions setTimeShift(TimeShift value){
        _timeShift = value;
        return this;
    }

    public String getFunction() {
        return _function;
    }

    /**
     * Most setters return this for chaining; setSsid, setWlanFrequencySupport,
     * setAutoBracketDataArray and setLatestEnabledExposureDelayTime return void and end a chain.
     */
    public ThetaOptions setFunction(String function) {
        this._function = function;
        return this;
    }

    public String getShootingMethod() {
        return _shootingMethod;
    }

    public ThetaOptions setShootingMethod(String _shootingMethod) {
        this._shootingMethod = _shootingMethod;
        return this;
    }

    public Integer getExposureProgram() {
        return exposureProgram;
    }

    public ThetaOptions setExposureProgram(Integer exposureProgram) {
        this.exposureProgram = exposureProgram;
        return this;
    }

    public Integer getIso() {
        return iso;
    }

    public ThetaOptions setIso(Integer iso) {
        this.iso = iso;
        return this;
    }

    public Integer getIsoAutoHighLimit(){
        return isoAutoHighLimit;
    }

    public ThetaOptions setIsoAutoHighLimit(Integer value){
        isoAutoHighLimit = value;
        return this;
    }

    public Double getShutterSpeed() {
        return shutterSpeed;
    }

    public ThetaOptions setShutterSpeed(Double shutterSpeed) {
        this.shutterSpeed = shutterSpeed;
        return this;
    }

    public Double getApertureValue() {
        return aperture;
    }
    public ThetaOptions setApertureValue(Double value) {
        aperture = value;
        return this;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }
    public ThetaOptions setWhiteBalance(String value) {
        this.whiteBalance = value;
        return this;
    }

    public Integer getColorTemperature(){
        return _colorTemperature;
    }
    public ThetaOptions setColorTemperature(Integer value){
        _colorTemperature = value;
        return this;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public ThetaOptions setFileFormat(FileFormat value) {
        this.fileFormat = value;
        return this;
    }

    public String getBitrate(){
        return _bitrate;
    }
    public ThetaOptions setBitrate(String value){
        _bitrate = value;
        return this;
    }

    public String getVideoStitching() {
        return videoStitching;
    }

    public ThetaOptions setVideoStitching(String value) {
        this.videoStitching = value;
        return this;
    }

    public Integer getMaxRecordableTime(){
        return _maxRecordableTime;
    }
    public ThetaOptions setMaxRecordableTime(Integer value){
        _maxRecordableTime = value;
        return this;
    }

    public String getTopBottomCorrection(){
        return _topBottomCorrection;
    }
    public ThetaOptions setTopBottomCorrection(String value){
        _topBottomCorrection = value;
        return this;
    }

    public Integer getExposureDelay() {
        return exposureDelay;
    }

    public ThetaOptions setExposureDelay(Integer exposureDelay) {
        this.exposureDelay = exposureDelay;
        return this;
    }

    /**
     * Takes a primitive int, so once this is called the field can no longer be null; until then
     * the getter returns null.
     */
    public void setLatestEnabledExposureDelayTime(int value){
        _latestEnabledExposureDelayTime = value;
    }
    public Integer getLatestEnabledExposureDelayTime(){
        return _latestEnabledExposureDelayTime;
    }

    public AutoBracket getAutoBracket() {
        return _autoBracket;
    }

    public ThetaOptions setAutoBracket(AutoBracket _autoBracket) {
        this._autoBracket = _autoBracket;
        return this;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it also changes this object's
     * state.
     */
    public List<Byte> getAutoBracketDataArray() {
        return _autoBracketDataArray;
    }

    /**
     * Replaces any earlier list with a new one that boxes each byte in order. An empty array
     * yields an empty list, and a null array throws NullPointerException at data.length.
     */
    public void setAutoBracketDataArray(byte[] data) {
        this._autoBracketDataArray = new ArrayList<>();
        for (int i = 0; i < data.length; i++)
            _autoBracketDataArray.add(data[i]);
    }

    public Integer getCompositeShootingTime() {
        return _compositeShootingTime;
    }

    public ThetaOptions setCompositeShootingTime(Integer _compositeShootingTime) {
        this._compositeShootingTime = _compositeShootingTime;
        return this;
    }

    public Integer getCompositeShootingOutputInterval() {
        return _compositeShootingOutputInterval;
    }

    public ThetaOptions setCompositeShootingOutputInterval(Integer _compositeShootingOutputInterval) {
        this._compositeShootingOutputInterval = _compositeShootingOutputInterval;
        return this;
    }

    public String getGain(){
        return _gain;
    }
    public ThetaOptions setGain(String value){
        _gain = value;
        return this;
    }

    public Long getRemainingSpace() {
        return remainingSpace;
    }

    public ThetaOptions setRemainingSpace(Long value) {
        remainingSpace = value;
        return this;
    }

    public Integer getRemainingPictures() {
        return remainingPictures;
    }

    public ThetaOptions setRemainingPictures(Integer value) {
        remainingPictures = value;
        return this;
    }

    public Integer getSleepDelay() {
        return sleepDelay;
    }

    public ThetaOptions setSleepDelay(Integer sleepDelay) {
        this.sleepDelay = sleepDelay;
        return this;
    }

    public Integer getOffDelay() {
        return offDelay;
    }

    public ThetaOptions setOffDelay(Integer offDelay) {
        this.offDelay = offDelay;
        return this;
    }

    public Date getDateTimeZone() {
        return dateTimeZone;
    }

    public ThetaOptions setDateTimeZone(Date dateTimeZone) {
        this.dateTimeZone = dateTimeZone;
        return this;
    }

    public Integer getShutterVolume(){
        return _shutterVolume;
    }
    public ThetaOptions setShutterVolume(Integer value){
        _shutterVolume = value;
        return this;
    }

    public String getSsid(){
        return _ssid;
    }
    public void setSsid(String ssid){
        _ssid = ssid;
    }

    public String getWifiPassword(){
        return wifiPassword;
    }
    public ThetaOptions setWifiPassword(String value){
        wifiPassword = value;
        return this;
    }

    public Double getWlanFrequency(){
        return _wlanFrequency;
    }
    public ThetaOptions setWlanFrequency(Double value){
        _wlanFrequency = value;
        return this;
    }

    public List<Double> getWlanFrequencySupport(){
        return _wlanFrequencySupport;
    }
    /**
     * Stores the given list reference as is; cleanToGetOnlyParameters later nulls it, and update
     * never copies it.
     */
    public void setWlanFrequencySupport(List<Double> value){
        _wlanFrequencySupport = value;
    }

    public String getNetworkType(){
        return _networkType;
    }
    public ThetaOptions setNetworkType(String value){
        _networkType = value;
        return this;
    }
    public String getUsername(){
        return _username;
    }
    public ThetaOptions setUsername(String value){
        _username = value;
        return this;
    }
    public String getPassword(){
        return _password;
    }
    public ThetaOptions setPassword(String value){
        _password = value;
        return this;
    }

    public String getBluetoothPower(){
        return _bluetoothPower;
    }
    public ThetaOptions setBluetoothPower(String value){
        _bluetoothPower = value;
        return this;
    }

    public String getVisibilityReduction(){
        return _visibilityReduction;
    }
    public ThetaOptions setVisibilityReduction(String value){
        _visibilityReduction = value;
        return this;
    }

    public String getPreset(){
        return _preset;
    }
    public ThetaOptions setPreset(String value){
        _preset = value;
        return this;
    }

    public String getBluetoothRole(){
        return _bluetoothRole;
    }
    public ThetaOptions setBluetoothRole(String value){
        _bluetoothRole = value;
        return this;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Overlays value onto this: each non-null field of value replaces the matching field here, and
     * null fields leave the current value untouched, so update can never clear an option. Example:
     * this.iso 100 with value.iso null → stays 100; with value.iso 200 → becomes 200. FileFormat,
     * AutoBracket, Date and TimeShift are assigned by reference, so afterwards both instances
     * share those objects. A null value throws NullPointerException on the first field read.
     */
    public void update(ThetaOptions value){
        // temp, tempInt and tempDouble are reused for every field of their type; each if assigns
        // and null-tests in one expression, so nothing leaks from one field to the next.
        String temp;
        // captureMode is inherited; together with _filter and exposureCompensation below, these
        // are the inherited fields this method merges.
        if((temp = value.captureMode) != null)
            captureMode = temp;
        if((temp = value._function) != null)
            _function = temp;
        if((temp = value._shootingMethod) != null)
            _shootingMethod = temp;
        Integer tempInt;
        if((tempInt = value.exposureProgram) != null)
            exposureProgram = tempInt;
        if((tempInt = value.iso) != null)
            iso = tempInt;
        if((tempInt = value.isoAutoHighLimit) != null)
            isoAutoHighLimit = tempInt;
        Double tempDouble;
        if((tempDouble = value.shutterSpeed) != null)
            shutterSpeed = tempDouble;
        if((tempDouble = value.aperture) != null)
            aperture = tempDouble;
        if((temp = value.whiteBalance) != null)
            whiteBalance = temp;
        if((tempInt = value._colorTemperature) != null)
            _colorTemperature = tempInt;
        // exposureCompensation is an inherited Double, which is why it goes through tempDouble.
        if((tempDouble = value.exposureCompensation) != null)
            exposureCompensation = tempDouble;
        FileFormat tempFormat;
        if((tempFormat = value.fileFormat) != null)
            fileFormat = tempFormat;
        if((temp = value._bitrate) != null)
            _bitrate = temp;
        if((temp = value.videoStitching) != null)
            videoStitching = temp;
        if((tempInt = value._maxRecordableTime) != null)
            _maxRecordableTime = tempInt;
        if((temp = value._topBottomCorrection) != null)
            _topBottomCorrection = temp;
        if((tempInt = value.exposureDelay) != null)
            exposureDelay = tempInt;
        // Both capture interval variants and both capture number variants are copied separately;
        // setting one never affects the other.
        if((tempInt = value._captureInterval) != null)
            _captureInterval = tempInt;
        if((tempInt = value.captureInterval) != null)
            captureInterval = tempInt;
        if((tempInt = value._captureNumber) != null)
            _captureNumber = tempInt;
        if((tempInt = value.captureNumber) != null)
            captureNumber = tempInt;
        AutoBracket tempAB;
        if((tempAB = value._autoBracket) != null)
            _autoBracket = tempAB;
        if((tempInt = value._compositeShootingTime) != null)
            _compositeShootingTime = tempInt;
        if((tempInt = value._compositeShootingOutputInterval) != null)
            _compositeShootingOutputInterval = tempInt;
        if((temp = value._filter) != null)
            _filter = temp;
        if((temp = value._gain) != null)
            _gain = temp;
        if((tempInt = value.sleepDelay) != null)
            sleepDelay = tempInt;
        if((tempInt = value.offDelay) != null)
            offDelay = tempInt;
        Date tempDate;
        if((tempDate = value.dateTimeZone) != null)
            dateTimeZone = tempDate;
        if((tempInt = value._shutterVolume) != null)
            _shutterVolume = tempInt;
        // Network and credential fields are merged like all the others, so a copy from
        // getFormattedSetOptions carries them too.
        if((temp = value._ssid) != null)
            _ssid = temp;
        if((temp = value.wifiPassword) != null)
            wifiPassword = temp;
        if((tempDouble = value._wlanFrequency) != null)
            _wlanFrequency = tempDouble;
        if((temp = value._networkType) != null)
            _networkType = temp;
        if((temp = value._username) != null)
            _username = temp;
        if((temp = value._password) != null)
            _password = temp;
        if((temp = value._bluetoothPower) != null)
            _bluetoothPower = temp;
        if((temp = value._visibilityReduction) != null)
            _visibilityReduction = temp;
        if((temp = value._preset) != null)
            _preset = temp;
        if((temp = value._bluetoothRole) != null)
            _bluetoothRole = temp;
        // Each check touches a separate field, so the order of these merge steps has no effect on
        // the result.
        TimeShift timeShift;
        if((timeShift = value._timeShift) != null)
            _timeShift = timeShift;
    }
}

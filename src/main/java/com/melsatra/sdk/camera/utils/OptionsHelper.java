/*
 * Builds the lists of option names requested from the camera and copies returned values one key at
 * a time. The two list builders read the String constants declared in OneDriverInfo.Options and
 * OneDriverInfo.PhotographyOptions through reflection, so a constant added there joins the lists
 * without any change here. The two merge methods take a single key and copy the matching value,
 * either from an Options into a map or from one PhotoOptions into another. Keys they do not list
 * are ignored.
 */
package com.melsatra.sdk.camera.utils;

import com.melsatra.onecamera.OneDriverInfo;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class OptionsHelper {

    /**
     * Collects the value of each String-typed field declared on OneDriverInfo.Options.
     * Class.getDeclaredFields returns fields in no guaranteed order, so callers should not rely on
     * list order. Two constants with the same value both end up in the list.
     */
    public static ArrayList<String> getAllOptions() {
        ArrayList<String> allOptions = new ArrayList<>();

        Field[] options = OneDriverInfo.Options.class.getDeclaredFields();
        for (Field field : options) {
            // Only fields whose declared type is exactly String are taken, and constants of other
            // types are skipped.
            if (field.getType().equals(String.class)) {
                try {
                    // field.get(null) reads a static value, so these fields are expected to be
                    // static. A field that cannot be read is left out after its stack trace is
                    // printed, and the loop carries on, so a partial list comes back rather than
                    // an error.
                    allOptions.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return allOptions;
    }

    /**
     * Same reflection scan as getAllOptions, over OneDriverInfo.PhotographyOptions. The controller
     * sends this list with each per-mode photo options request.
     */
    public static ArrayList<String> getAllPhotoOptions() {
        ArrayList<String> allPhotoOptions = new ArrayList<>();

        Field[] photoOptions = OneDriverInfo.PhotographyOptions.class.getDeclaredFields();
        for (Field field : photoOptions) {
            if (field.getType().equals(String.class)) {
                try {
                    allPhotoOptions.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return allPhotoOptions;
    }

    /**
     * Copies the one value named by key from options into allOptions, replacing any earlier entry
     * for that key. Primitive getter results are boxed on insertion. A String switch compares with
     * equals, so keys must match exactly, and a null key throws NullPointerException. A key with
     * no case leaves the map untouched.
     */
    public static void mergeOptions(HashMap<String, Object> allOptions, Options options, String key) {
        switch (key) {
            // A key with a hyphen names one part of a compound option, read through its own
            // getter. For example, video_resolution-width, -height and -fps become three separate
            // entries from getVideoWidth, getVideoHeight and getVideoFPS.
            case "video_resolution-width":
                allOptions.put(key, options.getVideoWidth());
                break;
            case "video_resolution-height":
                allOptions.put(key, options.getVideoHeight());
                break;
            case "video_resolution-fps":
                allOptions.put(key, options.getVideoFPS());
                break;
            case "photo_size-width":
                allOptions.put(key, options.getPhotoWidth());
                break;
            case "photo_size-height":
                allOptions.put(key, options.getPhotoHeight());
                break;
            case "video_bitrate":
                allOptions.put(key, options.getVideoBitrate());
                break;
            case "audio_bitrate":
                allOptions.put(key, options.getAudioBitrate());
                break;
            case "audio_samplerate":
                allOptions.put(key, options.getAudioSampleRate());
                break;
            case "origin_offset":
                allOptions.put(key, options.getOriginOffset());
                break;
            case "capture_time_limit":
                allOptions.put(key, options.getCaptureLimitTime());
                break;
            case "gps_timeout":
                allOptions.put(key, options.getGPSTimeout());
                break;
            case "remaining_capture_time":
                allOptions.put(key, options.getRemainCaptureTime());
                break;
            case "remaining_pictures":
                allOptions.put(key, options.getRemainPictures());
                break;
            // The three battery_status keys split one status into separate power type, level and
            // scale entries.
            case "battery_status-power_type":
                allOptions.put(key, options.getBatteryStatusPowerType());
                break;
            case "battery_status-battery_level":
                allOptions.put(key, options.getBatteryStatusBatteryLevel());
                break;
            case "battery_status-battery_scale":
                allOptions.put(key, options.getBatteryStatusBatteryScale());
                break;
            // local_time and time_zone_seconds_from_gmt are stored exactly as the getters return
            // them, with no conversion between them.
            case "local_time":
                allOptions.put(key, options.getLocalTime());
                break;
            case "time_zone_seconds_from_gmt":
                allOptions.put(key, options.getTimezoneSecodeFromGMT());
                break;
            case "mute":
                allOptions.put(key, options.getMute());
                break;
            case "serial_number":
                allOptions.put(key, options.getSN());
                break;
            case "uuid":
                allOptions.put(key, options.getUUID());
                break;
            // Each pressoptions key stores the value for one button action, read from its own
            // getter, from a single click through to the shutdown short press.
            case "pressoptions-click":
                allOptions.put(key, options.getClickint());
                break;
            case "pressoptions-doubleclick":
                allOptions.put(key, options.getDoubelClickint());
                break;
            case "pressoptions-tripleclick":
                allOptions.put(key, options.getTripleClickint());
                break;
            case "pressoptions-longpress":
                allOptions.put(key, options.getLongPressint());
                break;
            case "pressoptions-shutdown_click":
                allOptions.put(key, options.getShutdownClickint());
                break;
            case "pressoptions-shutdown_short_press":
                allOptions.put(key, options.getShutdownShortPressint());
                break;
            case "activate_time":
                allOptions.put(key, options.getActiveTime());
                break;
            // storage_state is split the same way, into card state, free space and total space
            // entries.
            case "storage_state-card_state":
                allOptions.put(key, options.getStorageCardState());
                break;
            case "storage_state-free_space":
                allOptions.put(key, options.getStorageFreeSpace());
                break;
            case "storage_state-total_space":
                allOptions.put(key, options.getStorageTotalSpace());
                break;
            case "lens_index":
                allOptions.put(key, options.getLensIndex());
                break;
            case "media_offset":
                allOptions.put(key, options.getMediaOffset());
                break;
            case "self_timer":
                allOptions.put(key, options.getSelfTimer());
                break;
            case "gyro_sample_rate":
                allOptions.put(key, options.getGyroSampleRate());
                break;
            case "acc_range":
                allOptions.put(key, options.getAccFullRange());
                break;
            case "gyro_range":
                allOptions.put(key, options.getGyroFullRange());
                break;
            case "take_raw_picture":
                allOptions.put(key, options.getTakeRawPicture());
                break;
            case "log_mode":
                allOptions.put(key, options.getLogMode());
                break;
            case "media_time":
                allOptions.put(key, options.getMediaTime());
                break;
            case "firmwarerevision":
                allOptions.put(key, options.getFWVersion());
                break;
            case "sys_adoption":
                allOptions.put(key, options.getAdoptionSystem());
                break;
            case "cpu_type":
                allOptions.put(key, options.getCPUType());
                break;
            case "mctf_enable":
                allOptions.put(key, options.getMCTFEnable());
                break;
            case "sport_mode_enable":
                allOptions.put(key, options.getSportModeEnable());
                break;
            // The four wifi keys read from the object that getWifiInfo returns, giving ssid,
            // password, channel and mode their own entries. wifi_channel_country is read directly
            // from options instead.
            case "wifi_ssid":
                allOptions.put(key, options.getWifiInfo().getSsid());
                break;
            case "wifi_password":
                allOptions.put(key, options.getWifiInfo().getPwd());
                break;
            case "wifi_channel":
                allOptions.put(key, options.getWifiInfo().getChannel());
                break;
            case "wifi_mode":
                allOptions.put(key, options.getWifiInfo().getMode());
                break;
            case "wifi_channel_country":
                allOptions.put(key, options.getWifiChannelCounty());
                break;
            case "authorization_id":
                allOptions.put(key, options.getAuthorizationID());
                break;
            case "calibration_offset":
                allOptions.put(key, options.getCalibrationOffset());
                break;
            case "photo_sub_mode":
                allOptions.put(key, options.getSubPhotoMode());
                break;
            case "video_sub_mode":
                allOptions.put(key, options.getSubVideoMode());
                break;
            case "second_stream_res":
                allOptions.put(key, options.getSecodStreamRes());
                break;
            case "wifi_status":
                allOptions.put(key, options.getWifiStatus());
                break;
            case "evo_status_mode":
                allOptions.put(key, options.getEVOStatusMode());
                break;
            // The _3d keys use getters separate from their plain origin_offset, media_offset and
            // calibration_offset counterparts, so both forms can sit in the map side by side.
            case "origin_offset_3d":
                allOptions.put(key, options.getOriginOffset3D());
                break;
            case "media_offset_3d":
                allOptions.put(key, options.getMediaOffset3D());
                break;
            case "calibration_offset_3d":
                allOptions.put(key, options.getCalibrateOffset3D());
                break;
            case "camera_type":
                allOptions.put(key, options.getCameraType());
                break;
            case "bt_remote_version":
                allOptions.put(key, options.getRemoteVersion());
                break;
            case "bt_remote_type":
                allOptions.put(key, options.getRemoteType());
                break;
            case "quality_setting":
                allOptions.put(key, options.getQualitySetting());
                break;
            case "internal_flowstate":
                allOptions.put(key, options.getInternalFlowState());
                break;
            case "video_encode_type":
                allOptions.put(key, options.getVideoEncodeType());
                break;
            // Sensor serials are stored per key: two for vr360, and one for vr180 read from
            // getwideLensSerial.
            case "sensor0_serial_vr360":
                allOptions.put(key, options.getSensor0Serial());
                break;
            case "sensor1_serial_vr360":
                allOptions.put(key, options.getSensor1Serial());
                break;
            case "sensor_serial_vr180":
                allOptions.put(key, options.getwideLensSerial());
                break;
            case "is_selfie":
                allOptions.put(key, options.isSelfie());
                break;
            // gyro_filter is matched but nothing is stored, so the map keeps whatever it already
            // held under that key.
            case "gyro_filter":
                break;

        }
    }

    /**
     * Copies the one setting named by key from allPhotoOptions into photoOptions by pairing each
     * getter with its setter. The source object is only read. A key with no case changes nothing,
     * and a null key throws NullPointerException.
     */
    public static void mergePhotoOptions(PhotoOptions photoOptions, PhotoOptions allPhotoOptions, String key) {
        switch (key) {
            case "channel":
                photoOptions.setChannel(allPhotoOptions.getChannel());
                break;
            case "brightness":
                photoOptions.setBrightness(allPhotoOptions.getBrightness());
                break;
            case "contrast":
                photoOptions.setContrast(allPhotoOptions.getContrast());
                break;
            case "saturation":
                photoOptions.setSaturation(allPhotoOptions.getSaturation());
                break;
            case "hue":
                photoOptions.setHue(allPhotoOptions.getHue());
                break;
            case "sharpness":
                photoOptions.setSharpness(allPhotoOptions.getSharpness());
                break;
            case "exposure_bias":
                photoOptions.setExposureBias(allPhotoOptions.getExposureBias());
                break;
            case "meter_mode":
                photoOptions.setAEMeterMode(allPhotoOptions.getAEMeterMode());
                break;
            case "manual_meter_weights":
                photoOptions.setAEManualMeterWeight(allPhotoOptions.getAEManualMeterWeight());
                break;
            case "white_balance":
                photoOptions.setWhiteBalance(allPhotoOptions.getWhiteBalance());
                break;
            case "flicker":
                photoOptions.setFlicker(allPhotoOptions.getFlicker());
                break;
            case "log_mode_enable":
                photoOptions.setLogModeEnable(allPhotoOptions.getLogModeEnable());
                break;
            // This key carries three values. Program, ISO and shutter are copied together through
            // one setter, so the program key alone moves the whole still exposure setting.
            case "still_exposure_options-program":
                photoOptions.setStillExposureOption(allPhotoOptions.getStillExposureOptionProgram(), allPhotoOptions.getStillExposureOptionISO(), allPhotoOptions.getStillExposureOptionShutter());
                break;
            // Video exposure works the same way, copying program, ISO and shutter in one call.
            case "video_exposure_options-program":
                photoOptions.setVideoExposureOption(allPhotoOptions.getVideoExposureOptionProgram(), allPhotoOptions.getVideoExposureOptionISO(), allPhotoOptions.getVideoExposureOptionShutter());
                break;
            case "preview_mctf_enable":
                photoOptions.setPreviewMctfEnable(allPhotoOptions.getPreviewMctfEnable());
                break;
            case "preview_sport_mode_enable":
                photoOptions.setPreviewSportModeModeEnable(allPhotoOptions.getPreviewSportModeModeEnable());
                break;
            case "video_iso_top_limit":
                photoOptions.setVideoISOTopLimit(allPhotoOptions.getVideoISOTopLimit());
                break;
            case "raw_capture_type":
                photoOptions.setRawCaptureType(allPhotoOptions.getRawCaptureType());
                break;
            case "photo_self_timer":
                photoOptions.setPhotoSelfTimer(allPhotoOptions.getPhotoSelfTimer());
                break;
            case "aeb_capture_num":
                photoOptions.setAEBCaptureNum(allPhotoOptions.getAEBCaptureNum());
                break;
            case "preview_sport_level":
                photoOptions.setPreviewSportLevel(allPhotoOptions.getPreviewSportLevel());
                break;
            case "record_duration":
                photoOptions.setRecordDuration(allPhotoOptions.getRecordDuration());
                break;
            // The key name differs from the accessor here: photo_size_id copies through
            // getPhotoSize and setPhotoSize, and record_resolution through the video resolution
            // accessors.
            case "photo_size_id":
                photoOptions.setPhotoSize(allPhotoOptions.getPhotoSize());
                break;
            case "record_resolution":
                photoOptions.setVideoResolution(allPhotoOptions.getVideoResolution());
                break;
            // video_bitrate also appears in mergeOptions. Here it is copied between PhotoOptions
            // objects rather than into the map.
            case "video_bitrate":
                photoOptions.setVideoBitrate(allPhotoOptions.getVideoBitrate());
                break;
            case "fov_type":
                photoOptions.setFovType(allPhotoOptions.getFovType());
                break;
        }
    }

}

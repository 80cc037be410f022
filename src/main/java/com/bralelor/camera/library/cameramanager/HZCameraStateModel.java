/*
 * Holds camera state read from a JSON reply: photo delay, audio volume, Wi-Fi channel and
 * taking-photo mode. parse maps raw integers onto the enums and derives the audio and auto-channel
 * flags from their numeric fields rather than reading them separately.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.connection.JsonResponse;

import org.json.JSONObject;

public class HZCameraStateModel {

    public enum HZTakingPhotoMode {
        kNormal(1),         //普通拍照
        kBLC(2);            //背光补偿

        private final int mValue;

        HZTakingPhotoMode(int value) {
            mValue = value;
        }

        /**
         * Only 1 maps to kNormal; every other value, including unknown ones such as 3, becomes
         * kBLC.
         */
        public static HZTakingPhotoMode modeForValue(int value) {
            if (value == kNormal.getValue()) {
                return kNormal;

            } else {
                return kBLC;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum HZTakePhotoDelayInterval {
        kDelaySec3(3),    //3s
        kDelaySec5(5),    //5s
        kDelaySec10(10);    //10s

        private final int mValue;

        HZTakePhotoDelayInterval(int value) {
            mValue = value;
        }

        /**
         * Unrecognised values fall back to kDelaySec3, so 7 yields a 3-second delay.
         */
        public static HZTakePhotoDelayInterval intervalForValue(int value) {
            if (value == kDelaySec3.mValue) {
                return kDelaySec3;

            } else if (value == kDelaySec5.mValue) {
                return kDelaySec5;

            } else if (value == kDelaySec10.mValue) {
                return kDelaySec10;

            } else {
                return kDelaySec3;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    public HZTakePhotoDelayInterval delayInterval = HZTakePhotoDelayInterval.kDelaySec3;

    //音量
    public int audioVolume = 0;
    //音量是否开启
    public boolean audioEnabled = true;//[audioVolume>0]

    // Wifi
    public int wifiChannel = 6;
    public boolean wifiChannelAuto = false;

    // Taking Photo Mode
    public HZTakingPhotoMode takingPhotoMode = HZTakingPhotoMode.kNormal;

    /**
     * Returns null when the response or its JSON is missing; otherwise every field gets a value,
     * using defaults for absent keys.
     */
    public static HZCameraStateModel parse(JsonResponse response) {
        HZCameraStateModel r = null;
        if (response != null && response.json != null) {
            r = new HZCameraStateModel();
            JSONObject json = response.json;
            r.delayInterval = HZTakePhotoDelayInterval.intervalForValue(json.optInt("keyTime", 3));//间隔
            r.audioVolume = json.optInt("audioVolume", 0);//音量
            // Volume 0 or missing means audio is disabled; any positive volume enables it.
            r.audioEnabled = (r.audioVolume > 0);

            // A missing key defaults to 0 here, unlike the field default of 6, and 0 marks the
            // channel as automatic; channel 11 gives wifiChannelAuto false.
            r.wifiChannel = json.optInt("wifiChannel", 0);//wifi的频道
            r.wifiChannelAuto = (r.wifiChannel == 0);
            int modeValue = json.optInt("takePhotoType", 1);//当前拍照模式
            r.takingPhotoMode = HZTakingPhotoMode.modeForValue(modeValue);//当前拍照模式
        }
        return r;
    }

}

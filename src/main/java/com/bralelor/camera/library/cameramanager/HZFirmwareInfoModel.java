/*
 * Describes a camera's firmware as parsed from its JSON reply: version and identity strings, how
 * photos may be loaded, which snap types it reports and which calibration file to use. parse
 * starts from the field defaults and overrides each only when the reply provides a value, so a
 * minimal reply yields kMultiple loading, null snapTypes and the default calibration file.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.bralelor.camera.library.connection.JsonResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HZFirmwareInfoModel {

    public interface HZNativeTakingPhotoMode {
        /**
         * The full set of modes the library knows; HZCameraTakingPhotoModeManager filters
         * camera-reported modes against it.
         */
        int[] modeValues = new int[]{1, 2, 3, 4};
    }

    public static enum HZPhotoLoadingMode {
        kMultiple(1),
        kSingle(2);

        private final int mValue;

        HZPhotoLoadingMode(int value) {
            mValue = value;
        }

        /**
         * Only 1 maps to kMultiple; any other value, including 0 or 5, maps to kSingle.
         */
        public static HZPhotoLoadingMode loadingModeByValue(int value) {
            HZPhotoLoadingMode mode = null;
            if (value == HZPhotoLoadingMode.kMultiple.getValue()) {
                mode = HZPhotoLoadingMode.kMultiple;
            } else {
                mode = HZPhotoLoadingMode.kSingle;
            }

            return mode;
        }

        public int getValue() {
            return mValue;
        }
    }

    public String firmwareVersion;
    public String hardwareVersion;
    public String serialNumber;

    public String manufacturer;
    public String deviceModel;

    public ArrayList<Integer> snapTypes;

    public HZPhotoLoadingMode loadingMode = HZPhotoLoadingMode.kMultiple;

    // Default calibration file
    public String calibrationFile = "littleChart.hz";

    public HZFirmwareInfoModel() {
    }

    /**
     * Returns null without a response or JSON; absent string keys become empty strings.
     */
    public static HZFirmwareInfoModel parse(JsonResponse response) {
        HZFirmwareInfoModel r = null;
        if (response != null && response.json != null) {
            r = new HZFirmwareInfoModel();
            JSONObject json = response.json;
            r.firmwareVersion = json.optString("FirmwareVersion", "");
            r.hardwareVersion = json.optString("hardwareVersion", "");
            r.serialNumber = json.optString("SNnum", "");
            r.manufacturer = json.optString("manufacturer", "");
            r.deviceModel = json.optString("deviceModel", "");

            // 1: multiple; 2: single
            JSONArray loadingModes = json.optJSONArray("supportGetPicType");
            if (loadingModes != null) {
                ArrayList<HZPhotoLoadingMode> modes = new ArrayList<HZPhotoLoadingMode>();
                for (int i = 0; i < loadingModes.length(); ++i) {
                    // Non-integer entries default to 2 and so count as kSingle; each mode is kept
                    // once.
                    int value = loadingModes.optInt(i, HZPhotoLoadingMode.kSingle.getValue());
                    HZPhotoLoadingMode mode = HZPhotoLoadingMode.loadingModeByValue(value);
                    if (!modes.contains(mode)) {
                        modes.add(mode);
                    }
                }

                // [1, 2] gives kSingle, [1] keeps kMultiple, and an empty array leaves the
                // default.
                if (modes.contains(HZPhotoLoadingMode.kSingle)) {
                    // Prefer single loading when supported
                    r.loadingMode = HZPhotoLoadingMode.kSingle;
                }
            }
            JSONArray modeNames = json.optJSONArray("supportSnapType");
            if (modeNames != null) {
                ArrayList<Integer> types = new ArrayList<Integer>();
                for (int i = 0; i < modeNames.length(); ++i) {
                    // Non-integer entries become 0; order of first appearance is kept, so [2, 1,
                    // 2] gives [2, 1]. Without the key snapTypes stays null.
                    int value = modeNames.optInt(i, 0);
                    if (!types.contains(value)) {
                        types.add(value);
                    }
                }
                r.snapTypes = types;
            }

            // Calibration info, by {"House":"littleChart_XXX.hz"}
            JSONArray tables = json.optJSONArray("calibration");
            if (tables != null && tables.length() > 0) {
                // Only the first array entry is read; House wins over old, and if both are empty
                // the default file name stays.
                JSONObject obj = tables.optJSONObject(0);
                String table = obj.optString("House");
                if (!TextUtils.isEmpty(table)) {
                    r.calibrationFile = table;

                } else {
                    table = obj.optString("old");
                    if (!TextUtils.isEmpty(table)) {
                        r.calibrationFile = table;
                    }
                }
            }
        }
        return r;
    }
}

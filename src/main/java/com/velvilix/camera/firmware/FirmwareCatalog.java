/*
 * Picks which firmware package to offer a camera from a JSON version list, and builds the package
 * download URL from a chosen file name; getVersionListUrl gives the list's address and the caller
 * supplies the list's bytes. selectFirmware parses the list into HZFirmwareVersionProfile entries
 * and keeps only those whose normalized model matches the device's. It then runs up to three
 * passes: the nearest newer compatible version, else the newest listed version, then a scan for
 * force-upgrade entries that can mark the result as forced.
 */
package com.velvilix.camera.firmware;

import android.text.TextUtils;

import com.velvilix.camera.basic.helper.tools.VersionCompareUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareCatalog {

    public String getVersionListUrl() {
        return "https://firmware.vendor.example/camera_firmware_2022/firmware_pkg_version.json";
    }

    /**
     * Returns null when the version or model is blank, the data is empty or unparsable, no entry
     * matches the model, or the chosen version is not newer than deviceVersion. The device model
     * is normalized with the device's own version, and each entry with its own firmware version.
     * So for the S8/S9 family, a device on major version 1 only matches entries whose version also
     * starts with 1.
     */
    public HZFirmwareVersionProfile selectFirmware(byte[] versionListData, String deviceVersion, String deviceModel) {
        if (TextUtils.isEmpty(deviceVersion)
                || TextUtils.isEmpty(deviceModel)) {
            return null;
        }
        deviceVersion = deviceVersion.trim();
        String standardModel = FirmwareModelNormalizer.normalizeModel(deviceModel, deviceVersion);
        ArrayList<HZFirmwareVersionProfile> profiles;
        if (versionListData != null && versionListData.length > 0) {
            String jsonContent = new String(versionListData, StandardCharsets.UTF_8);
            jsonContent = jsonContent.trim();
            try {
                JSONObject jsonObject = new JSONObject(jsonContent);
                // getJSONArray throws JSONException when the key is missing or is not an array,
                // and the catch below turns that, like malformed JSON, into a null list.
                JSONArray jsonArray = jsonObject.getJSONArray("xhw_firmware_version");
                if (jsonArray != null && jsonArray.length() > 0) {
                    profiles = new ArrayList<>();
                    for (int index = 0; index < jsonArray.length(); ++index) {
                        JSONObject item = jsonArray.optJSONObject(index);
                        // A null array slot gives a null item, which fromJson turns into null, so
                        // the slot is dropped.
                        HZFirmwareVersionProfile profile = HZFirmwareVersionProfile.fromJson(item);
                        if (profile != null) {
                            profiles.add(profile);
                        }
                    }
                } else {
                    profiles = null;
                }
            } catch (JSONException ignore) {
                profiles = null;
            }
        } else {
            profiles = null;
        }
        HZFirmwareVersionProfile selected = null;
        HZFirmwareVersionProfile newerPatch = null;
        if (profiles != null && profiles.size() > 0
                && !TextUtils.isEmpty(standardModel)
                && !TextUtils.isEmpty(deviceVersion)) {
            // The first pass keeps the smallest compatible version that is still newer than the
            // device, ordered by VersionCompareUtils.isVersionGreater. Example: a device on 1.2.0
            // with compatible entries 1.3.0 and 1.4.0 selects 1.3.0.
            for (HZFirmwareVersionProfile profile : profiles) {
                String model = profile.mVersion;
                String modelName = profile.mStandardModel;
                if (TextUtils.isEmpty(model) || TextUtils.isEmpty(modelName)) {
                    continue;
                }
                model = model.trim();
                // 只处理与当前相机型号相同的固件列表
                if (!modelName.equals(standardModel)) {
                    continue;
                }
                // 选出比当前版本新、且版本最接近的兼容固件
                if (VersionCompareUtils.isVersionGreater(model, deviceVersion)
                        && (selected == null
                        || VersionCompareUtils.isVersionGreater(selected.mVersion, model))
                        && profile.mIsCompatibleVersion) {
                    selected = profile;
                }
            }
        }

        // The fallback takes the highest listed version for the model whether or not it is
        // compatible. It only survives the check below when that version is newer than the device;
        // otherwise null is returned.
        if (selected == null) {
            // 找到最新的版本固件
            if (profiles != null && profiles.size() > 0 && !TextUtils.isEmpty(standardModel)) {
                for (HZFirmwareVersionProfile profile : profiles) {
                    String model = profile.mVersion;
                    String modelName = profile.mStandardModel;
                    if (TextUtils.isEmpty(model) || TextUtils.isEmpty(modelName)) {
                        continue;
                    }
                    model = model.trim();
                    // 只处理与当前相机型号相同的固件列表
                    if (!modelName.equals(standardModel)) {
                        continue;
                    }
                    if (newerPatch == null
                            || VersionCompareUtils.isVersionGreater(model, newerPatch.mVersion)) {
                        newerPatch = profile;
                    }
                }
            }
            selected = newerPatch;
            // Reset so the force-upgrade scan starts empty rather than from the fallback winner.
            newerPatch = null;
        }

        if (selected != null
                && VersionCompareUtils.isVersionGreater(selected.mVersion, deviceVersion)) {
            if (profiles != null && profiles.size() > 0
                    && !TextUtils.isEmpty(standardModel)) {
                // 找出最新的强制升级固件
                for (HZFirmwareVersionProfile profile : profiles) {
                    String model = profile.mVersion;
                    String modelName = profile.mStandardModel;
                    if (TextUtils.isEmpty(model) || TextUtils.isEmpty(modelName)) {
                        continue;
                    }
                    model = model.trim();
                    // 只处理与当前相机型号相同的固件列表
                    if (!modelName.equals(standardModel)) {
                        continue;
                    }
                    if ((newerPatch == null
                            || VersionCompareUtils.isVersionGreater(model, newerPatch.mVersion))
                            && profile.mIsForceUpgrade) {
                        newerPatch = profile;
                    }
                }
            }
            if (newerPatch != null
                    && VersionCompareUtils.isVersionGreater(newerPatch.mVersion, deviceVersion)) {
                selected.mIsForceUpgrade = newerPatch.mIsForceUpgrade;
            }
            return selected;
        } else {
            return null;
        }
    }

    /**
     * Returns null for a blank name; otherwise it returns the name plus .zip under the same base
     * path as the version list.
     */
    public String buildFirmwareUrl(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return "https://firmware.vendor.example/camera_firmware_2022/"
                + fileName + ".zip";
    }

}

/*
 * Holds one firmware entry from the version list and builds it from a JSON object. Keys that are
 * absent become empty strings, false or 0, never null, except the derived standard model.
 */
package com.velvilix.camera.firmware;

import org.json.JSONObject;

/**
 * 固件版本详细信息实体
 */

public class HZFirmwareVersionProfile {

    /**
     * FirmwareCatalog compares this against device versions. It is empty when firmware_version is
     * missing, and the catalog then skips the entry.
     */
    public String mVersion;
    public boolean mIsForceUpgrade = false;
    public boolean mIsCompatibleVersion = false;
    public String mFirmwareReleaseNotes;
    public String mFileName;
    public String mDeviceModel;
    public long mFileLength = 0;
    /// 归一化后的机型信息
    public String mStandardModel;

    /**
     * json对象转化为 Profile对象
     * @param jsonObject json数据对象
     * @return Profile对象
     */
    public static HZFirmwareVersionProfile fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        HZFirmwareVersionProfile profile = new HZFirmwareVersionProfile();
        /// 固件包ID（读取但未使用）
        String fid = jsonObject.optString("fid", "");
        profile.mVersion = jsonObject.optString("firmware_version", "");
        profile.mIsForceUpgrade = jsonObject.optBoolean("is_force_upgrade", false);
        profile.mIsCompatibleVersion = jsonObject.optBoolean("is_compatible_version", false);
        profile.mFirmwareReleaseNotes = jsonObject.optString("release_note", "");
        profile.mFileName = jsonObject.optString("firmware_file_name", "");
        profile.mFileLength = jsonObject.optLong("firmware_file_size", 0);
        /// 机型信息
        profile.mDeviceModel = jsonObject.optString("camera_model", "");
        // 统一设备名称
        profile.mStandardModel = FirmwareModelNormalizer.normalizeModel(profile.mDeviceModel, profile.mVersion);
        /// 返回Profile对象
        return profile;
    }
}

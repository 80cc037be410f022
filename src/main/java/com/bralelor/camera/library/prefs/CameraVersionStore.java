/*
 * Persists the current and latest version strings for each device serial in one private
 * SharedPreferences file, using keys built by prefixing the serial. The singleton is built from
 * the first context passed in, and later contexts are ignored.
 */
package com.bralelor.camera.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CameraVersionStore {
    public SharedPreferences preferences;

    public CameraVersionStore(Context context) {
        preferences = context.getSharedPreferences("hz_camera_info", Context.MODE_PRIVATE);
    }

    public static CameraVersionStore instance;

    synchronized public static CameraVersionStore getInstance(Context context) {
        if (instance == null) {
            instance = new CameraVersionStore(context);
        }
        return instance;
    }

    public String getCurrentVersion(String sn) {
        String key = buildKey("hzcamera_version_current_", sn);
        return preferences.getString(key, "");
    }

    public void setCurrentVersion(String sn, String version) {
        SharedPreferences.Editor editor = preferences.edit();
        String key = buildKey("hzcamera_version_current_", sn);
        editor.putString(key, version);
        // apply updates the in-memory value at once and writes it to disk asynchronously.
        editor.apply();
    }

    public String getLatestVersion(String sn) {
        String key = buildKey("hzcamera_version_latest_", sn);
        return preferences.getString(key, "");
    }

    public void setLatestVersion(String sn, String version) {
        SharedPreferences.Editor editor = preferences.edit();
        String key = buildKey("hzcamera_version_latest_", sn);
        editor.putString(key, version);
        editor.apply();
    }

    public final String buildKey(String prefix, String sn) {
        if (TextUtils.isEmpty(prefix)) {
            prefix = "";
        }
        // A null or empty serial yields an empty key whatever the prefix, so the current and
        // latest versions then share one entry.
        if (!TextUtils.isEmpty(sn)) {
            return prefix + sn;
        }
        return "";
    }
}

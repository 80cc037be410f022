/*
 * Reads a photo's detailed EXIF data as JSON through the native ExifProcessor and turns it into an
 * HZPhotoProfile holding the Wi-Fi name and the stitched and shooting times. One shared parser is
 * created lazily; it holds no state, so each call parses independently.
 */
package com.velvilix.camera.photoprocessor;

import android.text.TextUtils;

import com.bralelor.camera.library.processing.ExifProcessor;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HZPhotoProfileParser {
    private static HZPhotoProfileParser instance;

    public static HZPhotoProfileParser sharedParser() {
        synchronized (HZPhotoProfileParser.class) {
            if (HZPhotoProfileParser.instance == null) {
                HZPhotoProfileParser.instance = new HZPhotoProfileParser();
            }
        }

        return HZPhotoProfileParser.instance;
    }

    /**
     * Returns null when the path is empty, the file is missing or unreadable, or the EXIF text is
     * empty or not JSON. Otherwise a profile is always returned, and any field that is absent
     * stays an empty string or 0.
     */
    public HZPhotoProfile getPhotoProfile(String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            return null;
        }

        File photo = new File(photoPath);
        if (!photo.exists() || !photo.isFile() || !photo.canRead()) {
            return null;
        }

        ExifProcessor processor = ExifProcessor.getInstance();
        String exifInfo = processor.getExifInfo(photoPath, ExifProcessor.ExifFormat.kDetail);

        if (TextUtils.isEmpty(exifInfo)) {
            return null;
        }

        JSONObject jsonDoc = null;
        try {
            jsonDoc = new JSONObject(exifInfo);
        } catch (JSONException e) {
        }

        if (jsonDoc == null) {
            return null;
        }

        HZPhotoProfile photoInfo = new HZPhotoProfile();
        // Parse wifi name
        photoInfo.mWifiName = jsonDoc.optString("WifiName");

        // Parse stitch time
        photoInfo.mStitchedTimeStr = jsonDoc.optString("DateTime");
        // optString gives an empty string for a missing key, so trim never sees null here.
        // DateTime is parsed in the EXIF colon layout using the device's default time zone, and an
        // unparseable value leaves the timestamp at 0.
        photoInfo.mStitchedTimeStr = photoInfo.mStitchedTimeStr.trim();
        long stitchedTimestamp = 0;
        if (!TextUtils.isEmpty(photoInfo.mStitchedTimeStr)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            Date date = null;
            try {
                date = format.parse(photoInfo.mStitchedTimeStr);
            } catch (ParseException e) {
            }
            stitchedTimestamp = (date != null) ? date.getTime() : 0;
        }
        photoInfo.mStitchedTimestamp = stitchedTimestamp;

        // Parse shooting time
        String photoInfoStr = jsonDoc.optString("PhotoInfo");
        // PhotoInfo is itself a JSON string nested inside the EXIF JSON. If it is missing,
        // optString returns an empty string, the JSONObject constructor rejects it, and the
        // profile is returned with only the Wi-Fi and stitched fields set.
        JSONObject photoInfoJson = null;
        try {
            photoInfoJson = new JSONObject(photoInfoStr);
        } catch (JSONException e) {
        }

        if (photoInfoJson == null) {
            return photoInfo;
        }

        photoInfo.mShootingTimeStr = photoInfoJson.optString("dateTimeZone");
        photoInfo.mShootingTimeStr = photoInfo.mShootingTimeStr.trim();
        long shootingTimestamp = 0;
        if (!TextUtils.isEmpty(photoInfo.mShootingTimeStr)) {
            // XXX reads an ISO 8601 offset such as +08:00 or Z, so unlike the stitched time this
            // timestamp does not depend on the device time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ssXXX", Locale.US);
            Date date = null;
            try {
                date = format.parse(photoInfo.mShootingTimeStr);
            } catch (ParseException e) {
            }
            shootingTimestamp = (date != null) ? date.getTime() : 0;
        }
        photoInfo.mShootingTimestamp = shootingTimestamp;

        return photoInfo;
    }

    public static class HZPhotoProfile {
        /// Photo wifi ssid
        public String mWifiName = "";
        /// Formatted time from exif
        public String mStitchedTimeStr = "";
        /// Timestamp from exif
        public long mStitchedTimestamp = 0;
        /// Photo shooting time string
        public String mShootingTimeStr = "";
        /// Photo shooting time timestamp
        public long mShootingTimestamp = 0;
    }
}

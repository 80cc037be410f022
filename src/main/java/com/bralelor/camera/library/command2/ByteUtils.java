/*
 * Static helpers for the camera command layer: searching, joining and slicing byte arrays,
 * converting between UTF-8 strings and bytes, mapping a message name to an HZCameraEvent, and
 * writing EXIF tags to an image file. The methods share no state. writeExifAttributes checks its
 * path through existingFilePath first. The names in eventFromName are the same strings the command
 * classes return from getId.
 */
package com.bralelor.camera.library.command2;

import android.media.ExifInterface;
import android.text.TextUtils;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

public class ByteUtils {

    /**
     * Simple search that returns the first offset where find occurs in source, or -1; for example
     * find {2,3} in {1,2,3} gives 1, and an empty find matches at 0.
     */
    public static int indexOf(byte[] find, byte[] source) {
        if (find.length > source.length) {
            return -1;
        }

        int j;

        for (int i = 0; i <= source.length - find.length; i++) {
            for (j = 0; j < find.length; j++) {
                if (find[j] != source[i + j]) {
                    break;
                }
            }
            // j reaches find.length only when the inner loop ran to the end without a mismatch.
            if (j == find.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches names exactly and case-sensitively; null, empty or unlisted names, such as
     * getDeviceStatus or wifiChoose, give kUnknown.
     */
    public static HZCameraEvent eventFromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return HZCameraEvent.kUnknown;
        }

        if (name.equals("setWhiteBalance")) {
            return HZCameraEvent.kSetWhiteBalance;
        }

        if (name.equals("sendInfoCmd")) {
            return HZCameraEvent.kNotifySystemInformation;
        }

        if (name.equals("getFirmwareInfo")) {
            return HZCameraEvent.kGetFirmwareInfo;
        }

        if (name.equals("setDelayTimeHardware")) {
            return HZCameraEvent.kSetTakePhotoDelayInterval;
        }

        if (name.equals("takePhoto")) {
            return HZCameraEvent.kTakePhoto;
        }

        if (name.equals("setSteeringPosition")) {
            return HZCameraEvent.kSetSteeringMachinePoint;
        }

        if (name.equals("getOnePicture")) {
            return HZCameraEvent.kRequestPhotoResFile;
        }

        if (name.equals("setSysTime")) {
            return HZCameraEvent.kSetSystemTime;
        }

        if (name.equals("audioSwitch")) {
            return HZCameraEvent.kSetPromptToneVolume;
        }

        if (name.equals("takePhotoType")) {
            return HZCameraEvent.kSetTakingPhotoMode;
        }

        if (name.equals("getFileNameList")) {
            return HZCameraEvent.kRequestPhotoResNameList;
        }

        if (name.equals("deletePartFile")) {
            return HZCameraEvent.kDeletePhotoResByNameList;
        }

        if (name.equals("deleteAllFile")) {
            return HZCameraEvent.kDeleteAllPhotoRes;
        }

        if (name.equals("getCalibrationTable")) {
            return HZCameraEvent.kRequestCameraInfo;
        }

        if (name.equals("client_more_than_one")) {
            return HZCameraEvent.kCameraInUsed;
        }

        if (name.equals("recvUpgradePatch")) {
            return HZCameraEvent.kSendFirmwarePackage;
        }

        return HZCameraEvent.kUnknown;

    }

    /**
     * Returns null for null or empty input; String.trim strips every character at or below U+0020,
     * so trailing NUL bytes and spaces are removed too.
     */
    public static String toUtf8String(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            return new String(bytes, StandardCharsets.UTF_8).trim();
        }

        return null;

    }

    /**
     * Sets every entry whose key and value are both non-empty on one ExifInterface, then saves
     * once at the end; returns false if the path is not a readable file, the map is null or empty,
     * or reading or saving throws IOException.
     */
    public static boolean writeExifAttributes(String filePath, Map<String, String> values) {
        filePath = existingFilePath(filePath);
        if (filePath == null) {
            return false;
        }
        if (values == null || values.size() <= 0) {
            return false;
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }

                exif.setAttribute(key, value);
                String.format("WRITE: %s: %s", key, value);
            }
            exif.saveAttributes();

        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns null only for a null or empty list; null entries are skipped in both passes, so a
     * list holding only nulls yields an empty array. For example {1,2}, null, {3} gives {1,2,3}.
     */
    public static byte[] concatAll(ArrayList<byte[]> dataList) {
        if (dataList == null || dataList.size() <= 0) {
            return null;
        }
        int length = 0;
        for (byte[] data : dataList) {
            if (data == null) {
                continue;
            }
            length += data.length;
        }

        // The first pass sized the array exactly, so every put fits.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[length]);
        for (byte[] data : dataList) {
            if (data == null || data.length <= 0) {
                continue;
            }
            buffer.put(data);
        }

        return buffer.array();
    }

    /**
     * Returns null when start + length runs past the end; for a 10-byte array, start 4 with length
     * 6 copies bytes 4 to 9, while length 7 gives null.
     */
    public static byte[] copyOfRange(byte[] data, int start, int length) {
        if (data.length < (start + length)) {
            return null;
        }

        byte[] newData = new byte[length];
        System.arraycopy(data, start, newData, 0, length);

        return newData;
    }

    /**
     * Gives null, not an empty array, for null or empty strings.
     */
    public static byte[] stringToBytes(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        return string.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Joins two arrays into a new one, treating null as empty; returns null when both are null or
     * empty, and otherwise a fresh copy even if only one side has data, so {1,2} and null give a
     * new {1,2}.
     */
    public static byte[] concatBytes(byte[] data1, byte[] data2) {

        int len1 = data1 != null ? data1.length : 0;
        int len2 = data2 != null ? data2.length : 0;
        if (data1 != null) {
            if (data1.length > 0) {
                if ((data1.length - 0) < len1) {
                    len1 = data1.length - 0 > 0 ? data1.length - 0 : 0;
                }
            } else {
                len1 = 0;
            }
        }
        if (data2 != null) {
            if (data2.length > 0) {
                if ((data2.length - 0) < len2) {
                    len2 = data2.length - 0 > 0 ? data2.length - 0 : 0;
                }
            } else {
                len2 = 0;
            }
        }

        // 数据异常
        if (len1 <= 0 && len2 <= 0) {
            return null;
        }
        // 累计
        byte[] command;

        if (len1 > 0 && len2 > 0) {
            command = new byte[len1 + len2];
            System.arraycopy(data1, 0, command, 0, len1);
            System.arraycopy(data2, 0, command, len1, len2);
        } else if (len1 > 0) {
            command = new byte[len1];
            System.arraycopy(data1, 0, command, 0, len1);
        } else {
            command = new byte[len2];
            System.arraycopy(data2, 0, command, 0, len2);
        }

        return command;
    }


    /**
     * Trims the path and returns the trimmed form only when it names an existing, readable regular
     * file; directories and missing files give null.
     */
    public static String existingFilePath(String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }
        pathName = pathName.trim();
        File file = new File(pathName);
        return (file.exists() && file.isFile() && file.canRead()) ? pathName : null;
    }


}

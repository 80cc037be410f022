/*
 * Maps still-image sizes and types to the device names that support them, with string resource IDs
 * for the size and format labels. getEnabledList, getEnabledSizeStringList and indexOf all walk
 * values() in declaration order with the same isEnabled filter, so an index from indexOf points at
 * the matching label in the size array. getByFileFormat turns a camera FileFormat into a constant
 * and falls back to the device's default entry. getFileFormat turns a constant back into a new
 * FileFormat.
 */
package com.lansaren.android.module.device.osc.imp.theta.options;

import android.content.Context;

import com.lansaren.android.module.device.osc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppJPEGFileFormat {
    RAW_6720_3360("raw+", 6720, 3360, R.string.image_size_6720_3360, R.string.file_format_raw, false,
            Arrays.asList("RICOH THETA Z1")),
    JPEG_6720_3360("jpeg", 6720, 3360, R.string.image_size_6720_3360, R.string.file_format_jpeg, true,
            Arrays.asList("RICOH THETA Z1")),
    JPEG_5376_2688("jpeg", 5376, 2688, R.string.image_size_5376_2688, R.string.file_format_jpeg, true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA SC2")),
    JPEG_2048_1024("jpeg", 2048, 1024, R.string.image_size_2048_1024, R.string.file_format_jpeg, false,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC"));

    public static final int MYSETTING_NOT_REFLECTION_JPEG_HEIGHT = 0;
    public static final String TYPE_JPEG = "jpeg";
    public static final String TYPE_RAW = "raw+";

    private String type;
    private int width;
    private int height;
    private int imageSizeId;
    private int fileFormatId;
    /**
     * Marks the fallback entry: getByFileFormat and getDefault take the first enabled constant
     * with this flag set.
     */
    private boolean isDefault;
    private List<String> enabledDevices;

    AppJPEGFileFormat(String type, int width, int height,
                      int imageSizeId, int fileFormatId, boolean isDefault, List<String> enabledDevices) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.imageSizeId = imageSizeId;
        this.fileFormatId = fileFormatId;
        this.isDefault = isDefault;
        this.enabledDevices = enabledDevices;
    }

    /**
     * 引数のFileFormatに合致するAppJPEGFileFormatを返す. 合致するFileFormatが無い場合はデフォルトのFileFormatを返す.
     *
     * @param fileFormat FileFormat
     * @return AppJPEGFileFormat
     */
    public static AppJPEGFileFormat getByFileFormat(FileFormat fileFormat, String deviceName) {
        List<AppJPEGFileFormat> enabledFileFormatList = getEnabledList(deviceName);
        // 引数FileFormatと合致するAppJPEGFileFormatを返す.
        for (AppJPEGFileFormat appFileFormat : enabledFileFormatList) {
            // getWidth and getHeight return Integer, so a FileFormat with a null width or height
            // throws NullPointerException here when unboxed.
            if (fileFormat.getWidth() != appFileFormat.width) {
                continue;
            }
            if (fileFormat.getHeight() != appFileFormat.height) {
                continue;
            }
            if (fileFormat.getType().equals(appFileFormat.type)) {
                return appFileFormat;
            }
        }

        // 合致するAppJPEGFileFormatが無いのでデフォルトのAppJPEGFileFormatを返す.
        for (AppJPEGFileFormat appFileFormat : enabledFileFormatList) {
            if (appFileFormat.isDefault) {
                return appFileFormat;
            }
        }

        // Null only when no enabled constant is marked default, which includes an unknown device
        // name.
        return null;
    }

    public static FileFormat getDefault(String deviceName) {
        for (AppJPEGFileFormat format : AppJPEGFileFormat.values()) {
            if (format.isEnabled(deviceName) && format.isDefault) {
                // Returns a new FileFormat whose codec is left unset.
                return format.getFileFormat();
            }
        }

        return null;
    }

    /**
     * 有効なAppJPEGFileFormatのリストを取得.
     *
     * @return 有効なFileFormatのリスト
     */
    public static List<AppJPEGFileFormat> getEnabledList(String deviceName) {
        List<AppJPEGFileFormat> list = new ArrayList<>();
        for (AppJPEGFileFormat format : values()) {
            if (format.isEnabled(deviceName)) {
                list.add(format);
            }
        }
        return list;
    }

    public static String[] getEnabledSizeStringList(Context context, String deviceName) {
        List<String> imageSizeList = new ArrayList<>();
        for (AppJPEGFileFormat format : values()) {
            if (format.isEnabled(deviceName)) {
                imageSizeList.add(context.getString(format.imageSizeId));
            }
        }
        // Labels follow the same order as getEnabledList, so position i here describes element i
        // there.
        return imageSizeList.toArray(new String[imageSizeList.size()]);
    }

    public static int indexOf(FileFormat fileFormat, String deviceName) {
        List<AppJPEGFileFormat> list = getEnabledList(deviceName);
        // Example: for a device enabled for RAW_6720_3360 and JPEG_6720_3360, a jpeg 6720 x 3360
        // format gives 1. If getByFileFormat returns null, the result is -1.
        return list.indexOf(getByFileFormat(fileFormat, deviceName));
    }

    public FileFormat getFileFormat() {
        FileFormat fileFormat = new FileFormat();
        fileFormat.setType(type);
        fileFormat.setWidth(width);
        fileFormat.setHeight(height);
        return fileFormat;
    }

    public String getFileFormatName(Context context) {
        return context.getString(fileFormatId);
    }

    public int getHeight() {
        return height;
    }

    public String getImageSizeName(Context context) {
        return context.getString(imageSizeId);
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isEnabled(String deviceName) {
        // Exact string match, so spaces and case in deviceName must equal the listed names.
        return enabledDevices.contains(deviceName);
    }

    public boolean isFineSize() {
        // True only for JPEG_5376_2688.
        return this == JPEG_5376_2688 ? true : false;
    }

    public boolean isJpegFormat() {
        // True only for JPEG_6720_3360, not for the other jpeg constants.
        return this == JPEG_6720_3360 ? true : false;
    }
}

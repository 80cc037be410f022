/*
 * Copies a set of EXIF tags from one JPEG to another while overriding times and several capture
 * fields with fixed defaults. It also writes the Artist and pixel-dimension tags on a photo. Reads
 * go through ExifInterface, and every write goes through ByteUtils.writeExifAttributes with a map
 * from tag name to value.
 */
package com.velvilix.camera.photoprocessor;

import android.media.ExifInterface;
import android.text.TextUtils;

import com.bralelor.camera.library.command2.ByteUtils;

import java.util.TimeZone;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 默认的照片Exif信息处理类
 */

public class HZDefaultPhotoExifHelper {

    private static final String XHW_ARTIRST = "Artist";

    /**
     * These names equal the values of the matching ExifInterface constants read below, so entries
     * in the default maps replace values copied from the source.
     */
    private static final String TAG_DATETIME = "DateTime";
    private static final String TAG_DATETIME_DIGITIZED = "DateTimeDigitized";
    private static final String TAG_DATETIME_ORIGINAL = "DateTimeOriginal";
    private static final String TAG_EXPOSURE_BIAS_VALUE = "ExposureBiasValue";
    private static final String TAG_FNUMBER = "FNumber";

    private static final String TAG_COLOR_SPACE = "ColorSpace";
    private static final String TAG_PIXEL_X_DIMENSION = "PixelXDimension";
    private static final String TAG_PIXEL_Y_DIMENSION = "PixelYDimension";

    private static final String TAG_EXIF_VERSION = "ExifVersion";
    private static final String TAG_LIGHT_SOURCE = "LightSource";
    private static final String TAG_ORIENTATION = "Orientation";

    /**
     * Returns without writing when ByteUtils.existingFilePath gives null for the source. An
     * IOException while reading leaves the map empty but non-null, so the destination still
     * receives the default values.
     */
    public void copyDefaultExifInfo(String srcJpegFilePath, String dstJpegFilePath) {
        ArrayList<String> extractAttrs = new ArrayList<String>();
        extractAttrs.add(ExifInterface.TAG_EXIF_VERSION);
        extractAttrs.add(ExifInterface.TAG_DATETIME_ORIGINAL);
        extractAttrs.add(ExifInterface.TAG_DATETIME_DIGITIZED);
        extractAttrs.add(ExifInterface.TAG_DATETIME);
        extractAttrs.add(ExifInterface.TAG_MAKE);
        extractAttrs.add(ExifInterface.TAG_MODEL);
        extractAttrs.add(ExifInterface.TAG_ARTIST);
        extractAttrs.add(ExifInterface.TAG_SOFTWARE);
        extractAttrs.add(ExifInterface.TAG_F_NUMBER);
        extractAttrs.add(ExifInterface.TAG_EXPOSURE_TIME);
        extractAttrs.add(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
        extractAttrs.add(ExifInterface.TAG_ISO_SPEED_RATINGS);
        extractAttrs.add(ExifInterface.TAG_COLOR_SPACE);
        extractAttrs.add(ExifInterface.TAG_PIXEL_X_DIMENSION);
        extractAttrs.add(ExifInterface.TAG_PIXEL_Y_DIMENSION);

        extractAttrs.add(ExifInterface.TAG_GPS_VERSION_ID);
        extractAttrs.add(ExifInterface.TAG_GPS_LATITUDE);
        extractAttrs.add(ExifInterface.TAG_GPS_LATITUDE_REF);
        extractAttrs.add(ExifInterface.TAG_GPS_LONGITUDE);
        extractAttrs.add(ExifInterface.TAG_GPS_LONGITUDE_REF);
        extractAttrs.add(ExifInterface.TAG_GPS_ALTITUDE);
        extractAttrs.add(ExifInterface.TAG_GPS_ALTITUDE_REF);
        extractAttrs.add(ExifInterface.TAG_EXIF_VERSION);
        extractAttrs.add(ExifInterface.TAG_LIGHT_SOURCE);
        extractAttrs.add(ExifInterface.TAG_ORIENTATION);

        HashMap<String, String> exifMap = null;
        String uploadFile = ByteUtils.existingFilePath(srcJpegFilePath);
        if (uploadFile != null && extractAttrs.size() > 0) {
            exifMap = new HashMap<>();
            /// create ExifInterface
            try {
                ExifInterface exif = new ExifInterface(uploadFile);
                /// get attribute
                for (String attribute : extractAttrs) {
                    String value = exif.getAttribute(attribute);
                    // Tags absent from the source are left out of the map rather than stored as
                    // null.
                    if (value != null) {
                        exifMap.put(attribute, value);
                    }
                    StringBuilder builder = new StringBuilder();
                    builder.append("READ").append(": ").append(attribute)
                            .append(": ").append(value);
                    String printInfo = builder.toString();
                }
            } catch (IOException ignore) {
            }
        }

        if (exifMap == null) {
            return;
        }

        HashMap<String, String> desiredMap = new HashMap<>();
        /// 写入默认的时间等信息
        long modTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String modTimeStr = sdf.format(new Date(modTime));
        desiredMap.put(TAG_DATETIME, modTimeStr);
        desiredMap.put(TAG_DATETIME_DIGITIZED, modTimeStr);
        desiredMap.put(TAG_DATETIME_ORIGINAL, modTimeStr);
        desiredMap.put(TAG_COLOR_SPACE, String.valueOf(1));
        desiredMap.put(TAG_EXPOSURE_BIAS_VALUE, "0/256");
        desiredMap.put(TAG_FNUMBER, "2.3");

        // putAll runs after reading, so these defaults win over source values for the same tags.
        exifMap.putAll(desiredMap);
        desiredMap = new HashMap<>();
        desiredMap.put(TAG_EXIF_VERSION, "0230");
        desiredMap.put(TAG_LIGHT_SOURCE, String.valueOf(0));
        desiredMap.put(TAG_ORIENTATION, String.valueOf(1));

        exifMap.putAll(desiredMap);
        // Only the destination path is written; the source file is only read.
        ByteUtils.writeExifAttributes(dstJpegFilePath, exifMap);
    }

    /**
     * Stores artist and model in the Artist tag as artist-model, with null parts written as empty.
     * For example, artist "studio" and model "S9" give "studio-S9", and a null artist gives "-S9".
     * Nothing is written when the file is not found or both values are empty.
     */
    public void writeXHWCameraInfo(String photoFile,
                                   String cameraModel, String artist) {
        String devicePhoto = ByteUtils.existingFilePath(photoFile);
        if (devicePhoto == null) {
            return;
        }
        if (TextUtils.isEmpty(cameraModel)
                && TextUtils.isEmpty(artist)) {
            return;
        }
        HashMap<String, String> exifValues = new HashMap<String, String>();
        String xhwArtist = "";
        xhwArtist += artist == null ? "" : artist;
        xhwArtist += "-";
        xhwArtist += cameraModel == null ? "" : cameraModel;
        exifValues.put(XHW_ARTIRST, xhwArtist);
        ByteUtils.writeExifAttributes(photoFile, exifValues);
    }

    /**
     * Writes width and height as decimal strings without checking that the file exists or that the
     * values are positive.
     */
    public void writeXHWPhotoDimension(String photoFile, int width, int height) {
        HashMap<String, String> exifValues = new HashMap<String, String>();
        exifValues.put(TAG_PIXEL_X_DIMENSION, String.valueOf(width));
        exifValues.put(TAG_PIXEL_Y_DIMENSION, String.valueOf(height));
        ByteUtils.writeExifAttributes(photoFile, exifValues);
    }

}

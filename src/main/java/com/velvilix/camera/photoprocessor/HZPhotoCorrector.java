/*
 * Wraps native gyro-correction calls on photo files behind a lazily created singleton. The status
 * checks call CommonJNIInterface.methodGetImgGyroCorrectState with the shared maxIgnoredDegree,
 * reading 0 as needing correction and 1 as able to be anti-corrected. The correct and anti-correct
 * operations check the paths first, then return an ErrorCode value or the native code unchanged.
 * Logo-position lookup reports through IGetLogoPositionCallback, with an Error carrying a code and
 * a message. Because maxIgnoredDegree lives on the singleton, changing it affects every later
 * caller.
 */
package com.velvilix.camera.photoprocessor;

import android.text.TextUtils;

import com.bralelor.camera.library.processing.ProcessorMarker;
import com.velvilix.cpdemo.CommonJNIInterface;

import java.io.File;
import java.util.Locale;

/**
 * 照片矫正器。
 * 负责判断照片是否需要矫正，并对照片进行矫正。
 */
public class HZPhotoCorrector {

    /**
     * getLogoPositionFromCorrectedPhotoFile calls exactly one of these methods per lookup, and
     * none when the callback is null.
     */
    public static interface IGetLogoPositionCallback {

        public void onLogoPositionReceived(float x, float y);

        public void onError(Error error);
    }

    /**
     * Codes are numbered up from kErrorCodeOffset: 6001 for an empty path, 6002 for an unreadable
     * file and 6003 for invalid parameters. Native success is 0.
     */
    public static interface ErrorCode {
        /** 错误的偏移量，其后的数字代表具体的错误类型。 */
        public static final int kErrorCodeOffset = 6000;
        /** 源图文件名字无效。文件名为空或nil。 */
        public static final int kErrorInvalidSourceImageFileName = kErrorCodeOffset + 1;
        /** 照片文件不存在，或没有读取权限。*/
        public static final int kErrorSourceImageFileCannotRead = kErrorCodeOffset + 2;
        /** 无效参数。 */
        public static final int kErrorInvalidParams = kErrorCodeOffset + 3;
    }

    // /////////////////////////////////////////////////////////////////////
    // Public Data Types
    // /////////////////////////////////////////////////////////////////////

    /**
     * Error代表 {@link HZPhotoCorrector} 中发生的错误。
     */
    public static class Error implements ProcessorCallback, ProcessorMarker {

        /**
         * The static setters return the value they store. Until they are called, an Error holds
         * kErrorCodeOffset and a generic message.
         */
        public static int setErrorCode(Error error, int errorCode) {
            error.errorCode = errorCode;
            return errorCode;
        }

        public static String setErrorMessage(Error error, String errorMessage) {
            error.errorMessage = errorMessage;
            return errorMessage;
        }

        /** 错误代码 */
        private int errorCode = ErrorCode.kErrorCodeOffset;

        /** 错误消息。*/
        private String errorMessage = "Unknown error of HZPhotoCorrector.";

        /** 获取错误代码。 */
        public int getErrorCode() {
            return this.errorCode;
        }

        public String getErrorMsg() {
            return this.errorMessage;
        }
    }

    // /////////////////////////////////////////////////////////////////////
    // Static Properties
    // /////////////////////////////////////////////////////////////////////

    /** 共享实例。*/
    private static HZPhotoCorrector sharedInstance;

    /**
     * 最大忽略角度。
     */
    private int maxIgnoredDegree = 3;

    /**
     * 获取共享的照片矫正器。
     *
     * @return The shared photo processor.
     */
    public static HZPhotoCorrector sharedCorrector() {
        synchronized(HZPhotoCorrector.class) {
            if (HZPhotoCorrector.sharedInstance == null) {
                HZPhotoCorrector.sharedInstance = new HZPhotoCorrector();
            }
        }

        return HZPhotoCorrector.sharedInstance;
    }

    /**
     * The max ignored degree when correctly check.
     * Default is "3".
     *
     * @param maxIgnoredDegree the max ignored degree when correctly check.
     */
    public void setMaxIgnoredDegree(int maxIgnoredDegree) {
        // There is no range check. The value goes as-is to every later status check and correction
        // on the shared instance.
        this.maxIgnoredDegree = maxIgnoredDegree;
    }

    /**
     * 根据传入的照片文件的路径，检查其是否需要矫正。
     * 照照片文件不存在、或其没有读取权限，都会直接返回NO。
     *
     * @param rawPhotoFilePath 照片文件的路径。
     * @return 如果需要矫正，则返回YES，否则，返回NO。
     */
    public boolean needCorrect(final String rawPhotoFilePath) {
        // An unreadable file returns false without a native call. Any native result other than 0,
        // including error values, also gives false.
        if (false == this.isReadableFile(rawPhotoFilePath)) {
            return false;
        }

        int result = CommonJNIInterface.methodGetImgGyroCorrectState(rawPhotoFilePath, this.maxIgnoredDegree);
        this.ignoreCorrectState(result);
        return result == 0;
    }

    /**
     * 检查给定照片是否需要进行陀螺还原操作。
     *
     * @param correctedPhotoFilePath 需要检查是否需要进行陀螺还原操作的照片文件。
     * @return 如果需要，则返回YES，否则，返回NO。
     */
    public boolean canBeAntiCorrected(final String correctedPhotoFilePath) {
        if (!this.isReadableFile(correctedPhotoFilePath)) {
            return false;
        }

        int result = CommonJNIInterface.methodGetImgGyroCorrectState(correctedPhotoFilePath, this.maxIgnoredDegree);
        this.ignoreCorrectState(result);
        // Uses the same native query as needCorrect, but only a result of 1 counts.
        return result == 1;
    }

    /**
     * 执行陀螺矫正操作。
     *
     * @param rawPhotoFilePath 原始照片文件路径。
     * @param correctedPhotoFilePath 矫正后的照片输出路径。
     * @return 参数或原始照片无效时返回ErrorCode中的错误代码，否则返回CommonJNIInterface的结果。
     */
    public int gyroCorrectImage(final String rawPhotoFilePath, final String correctedPhotoFilePath) {
        // 1，检查参数有效性
        if ((rawPhotoFilePath == null || rawPhotoFilePath.isEmpty())
                || (correctedPhotoFilePath == null || correctedPhotoFilePath.isEmpty())) {
            return ErrorCode.kErrorInvalidSourceImageFileName;
        }
        // 2，检查原始照片的有效性
        File file = new File(rawPhotoFilePath);
        // The native call is reached only after both paths are non-empty and the source is an
        // existing, readable regular file; the output path itself is not checked.
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            return ErrorCode.kErrorSourceImageFileCannotRead;
        }
        int errorCode = CommonJNIInterface.methodGyroCorrect(rawPhotoFilePath, correctedPhotoFilePath, this.maxIgnoredDegree);
        return errorCode;
    }

    /**
     * 照片的逆陀螺操作。
     *
     * @param correctedPhotoFilePath 反陀螺操作的照片。
     * @param rawPhotoFilePath 执行反陀螺操作后的照片的输出路径。
     * @return 参数或照片无效时返回ErrorCode中的错误代码，否则返回CommonJNIInterface的结果。
     */
    public int gyroAntiCorrectImage(final String correctedPhotoFilePath, final String rawPhotoFilePath) {
        // 1，检查参数有效性
        if ((correctedPhotoFilePath == null || correctedPhotoFilePath.isEmpty())
                || (rawPhotoFilePath == null || rawPhotoFilePath.isEmpty())) {
            return ErrorCode.kErrorInvalidSourceImageFileName;
        }

        // 2，检查原始照片的有效性
        File file = new File(correctedPhotoFilePath);
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            return ErrorCode.kErrorSourceImageFileCannotRead;
        }

        // Unlike gyroCorrectImage, this call does not receive maxIgnoredDegree.
        return CommonJNIInterface.methodGyroAntiCorrect(correctedPhotoFilePath, rawPhotoFilePath);
    }

    /**
     * 从经过陀螺矫正后的照片文件中，提取出左上角logo的位置信息（float数组）。
     *
     * @param correctedPhotoFilePath   陀螺矫正后的照片文件。
     * @param callback 获取该照片的位置信息的回调处理器。
     */
    public void getLogoPositionFromCorrectedPhotoFile(final String correctedPhotoFilePath, final IGetLogoPositionCallback callback) {
        if (callback == null) {
            return;
        }

        // The Error starts at kErrorCodeOffset and is then overwritten with the native code, so
        // its code is 0 only when QueryLogoPos returns 0.
        Error error = new Error();
        double[] data = new double[2];
        if (this.isReadableFile(correctedPhotoFilePath)) {
            int errorCode = -11;
            if (!TextUtils.isEmpty(correctedPhotoFilePath)) {
                data[0] = 0.0;
                data[1] = 0.0;
                // QueryLogoPos fills the two-element array in place, and its doubles are narrowed
                // to float for the callback.
                errorCode = CommonJNIInterface.QueryLogoPos(correctedPhotoFilePath, data);
            }

            Error.setErrorCode(error, errorCode);
            if (error.getErrorCode() != 0) {
                // A native failure such as -3 gives the message "Get logo position failed.(-3)".
                // Locale.US keeps the digits ASCII.
                Error.setErrorMessage(error, String.format(Locale.US, "Get logo position failed.(%d)", error.getErrorCode()));
            }
        } else {
            // An unreadable file reports 6002 at once and returns, so the native query is never
            // tried.
            Error.setErrorCode(error, ErrorCode.kErrorSourceImageFileCannotRead);
            Error.setErrorMessage(error, "The photo file cannot be read.");
            callback.onError(error);
            return;
        }

        if (error.getErrorCode() != 0) {
            callback.onError(error);
        }  else {
            callback.onLogoPositionReceived((float)data[0], (float)data[1]);
        }
    }

    // /////////////////////////////////////////////////////////////////////
    // Private Assistant Methods
    // /////////////////////////////////////////////////////////////////////

    /** 矫正状态值不做处理。 */
    private void ignoreCorrectState(int correctState) {
    }

    private boolean isReadableFile(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        final String srcFilePath = filePath;
        // The path is trimmed before the checks, so surrounding spaces are ignored. A directory or
        // a missing file gives false.
        File file = new File(srcFilePath.trim());
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            return false;
        }
        return true;
    }
}

/*
 * run handles one frame as a chain of steps. It makes the target's folder, creates a temp file
 * there, encodes the frame into it, stamps the EXIF orientation and then renames the temp file
 * over the target. A JPEG frame is copied as is, and a YUV_420_888 frame is repacked to NV21
 * before YuvImage compresses it. Each step runs only while no SaveError is set, so the first
 * failure fixes the reported error and message. After a failure the temp file is deleted and
 * onError is posted. A success posts the target's file uri.
 */
package com.lansaren.android.module.pan.camera.imagesaver;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;
import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * Saves one analysis frame ({@link ImageProxy}, JPEG or YUV_420_888) as a JPEG file with its
 * rotation in the EXIF orientation tag. The frame is always closed. The result goes to the callback
 * on the given executor.
 */
public final class ImageSaver implements Runnable {

    /** Quality used when a YUV frame is encoded to JPEG. */
    private static final int JPEG_QUALITY = 100;
    /**
     * createTempFile adds a unique part between these, so two saves into the same folder get
     * different temp files.
     */
    private static final String TEMP_FILE_PREFIX = "CameraX";
    private static final String TEMP_FILE_SUFFIX = ".tmp";

    @NonNull
    private final ImageProxy mImage;
    @NonNull
    private final OutputFileOptions mOutputFileOptions;
    /**
     * Rotation in degrees, turned into an EXIF tag by exifOrientation; any int is accepted because
     * it is folded into 0..359 first.
     */
    private final int mOrientation;
    @NonNull
    private final Executor mUserCallbackExecutor;
    @NonNull
    private final OnImageSavedCallback mCallback;

    /**
     * Only stores the arguments; the saver takes over closing the image, which happens during run.
     */
    public ImageSaver(@NonNull ImageProxy image, @NonNull OutputFileOptions outputFileOptions,
            int orientation, @NonNull Executor userCallbackExecutor,
            @NonNull OnImageSavedCallback callback) {
        mImage = image;
        mOutputFileOptions = outputFileOptions;
        mOrientation = orientation;
        mUserCallbackExecutor = userCallbackExecutor;
        mCallback = callback;
    }

    @Override
    public void run() {
        File target = mOutputFileOptions.getFile();
        File parent = target.getParentFile();
        File tempFile;
        SaveError saveError = null;
        String errorMessage = null;
        Throwable cause = null;
        try {
            // The mkdirs result is ignored: if the folder still does not exist, createTempFile
            // below throws IOException and the save ends as FILE_IO_FAILED.
            if (parent != null && !parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            // The temp file is created beside the target so the final renameTo stays inside one
            // folder; with a null parent, createTempFile falls back to the default temp directory.
            tempFile = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX, parent);
        } catch (IOException e) {
            // The frame has to be closed here, because the try-with-resources below, which closes
            // it otherwise, is never reached.
            mImage.close();
            postError(SaveError.FILE_IO_FAILED, "Failed to create temp file", e);
            return;
        }

        // Try-with-resources closes both the frame and the stream even when encoding or writing
        // throws.
        try (ImageProxy image = mImage; FileOutputStream output = new FileOutputStream(tempFile)) {
            output.write(imageToJpegByteArray(image));
            output.flush();
        } catch (IOException e) {
            saveError = SaveError.FILE_IO_FAILED;
            errorMessage = "Failed to write temp file";
            cause = e;
        } catch (IllegalArgumentException e) {
            saveError = SaveError.ENCODE_FAILED;
            errorMessage = "Failed to encode the image";
            cause = e;
        }

        if (saveError == null) {
            try {
                // Orientation is recorded as a tag, and pixels are not rotated; saveAttributes
                // rewrites the temp file in place. Example: mOrientation 90 writes
                // ORIENTATION_ROTATE_90.
                ExifInterface exif = new ExifInterface(tempFile.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(exifOrientation(mOrientation)));
                exif.saveAttributes();
            } catch (IOException e) {
                saveError = SaveError.FILE_IO_FAILED;
                errorMessage = "Failed to update Exif data";
                cause = e;
            }
        }

        if (saveError == null) {
            // An existing target is removed first because File.renameTo does not promise to
            // replace an existing file.
            if (target.exists()) {
                //noinspection ResultOfMethodCallIgnored
                target.delete();
            }
            if (!tempFile.renameTo(target)) {
                saveError = SaveError.FILE_IO_FAILED;
                // No exception exists for a failed rename, so cause stays null for this error.
                errorMessage = "Failed to rename file.";
            }
        }

        // Whichever step failed, the temp file is removed so no stray file is left beside the
        // target.
        if (saveError != null) {
            //noinspection ResultOfMethodCallIgnored
            tempFile.delete();
            postError(saveError, errorMessage, cause);
        } else {
            postSuccess(Uri.fromFile(target));
        }
    }

    /** Bytes of the frame as a JPEG: JPEG frames are copied, YUV frames are encoded. */
    @NonNull
    private static byte[] imageToJpegByteArray(@NonNull ImageProxy image) {
        // A JPEG frame already holds encoded bytes in plane 0; rewind makes the copy start at
        // position 0 even if the buffer was read before.
        if (image.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            buffer.rewind();
            byte[] data = new byte[buffer.capacity()];
            buffer.get(data);
            return data;
        } else if (image.getFormat() == ImageFormat.YUV_420_888) {
            // YuvImage takes NV21 but not the three separate planes, so the planes are first
            // packed into one NV21 array.
            byte[] nv21 = yuv420888ToNv21(image);
            YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The rect covers the whole frame, so nothing is cropped; a false result from
            // compressToJpeg becomes IllegalArgumentException so run reports ENCODE_FAILED.
            if (!yuv.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), JPEG_QUALITY, out)) {
                throw new IllegalArgumentException("YuvImage failed to encode jpeg.");
            }
            return out.toByteArray();
        }
        // Every other format ends here and is reported as ENCODE_FAILED.
        throw new IllegalArgumentException("Unsupported image format " + image.getFormat());
    }

    /** Copies the three planes of a YUV_420_888 frame into one NV21 array (Y, then V/U interleaved). */
    @NonNull
    private static byte[] yuv420888ToNv21(@NonNull ImageProxy image) {
        int width = image.getWidth();
        int height = image.getHeight();
        ImageProxy.PlaneProxy yPlane = image.getPlanes()[0];
        ImageProxy.PlaneProxy uPlane = image.getPlanes()[1];
        ImageProxy.PlaneProxy vPlane = image.getPlanes()[2];
        // NV21 is a full-size Y plane plus quarter-size V and U planes interleaved, so 1.5 bytes
        // per pixel. Example: 640×480 gives 307200 Y bytes plus 153600 VU bytes, 460800 in all.
        byte[] nv21 = new byte[width * height * 3 / 2];

        ByteBuffer yBuffer = yPlane.getBuffer();
        int yRowStride = yPlane.getRowStride();
        int yPixelStride = yPlane.getPixelStride();
        int pos = 0;
        // Indexing by row stride and pixel stride skips any padding at row ends, so the output is
        // tightly packed. Example: width 640 with row stride 704 makes row 1 start reading at
        // index 704.
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                nv21[pos++] = yBuffer.get(row * yRowStride + col * yPixelStride);
            }
        }

        ByteBuffer uBuffer = uPlane.getBuffer();
        ByteBuffer vBuffer = vPlane.getBuffer();
        // U and V are read at the same index, and both use the V plane's row and pixel strides.
        int uvRowStride = vPlane.getRowStride();
        int uvPixelStride = vPlane.getPixelStride();
        // Chroma is subsampled by 2 in both directions, so half the rows and columns are read, and
        // each pair is written V first as NV21 requires. Example: 640×480 gives 240 rows × 320
        // pairs = 153600 bytes.
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * uvRowStride + col * uvPixelStride;
                nv21[pos++] = vBuffer.get(index);
                nv21[pos++] = uBuffer.get(index);
            }
        }
        return nv21;
    }

    /**
     * The double modulo folds any int into 0..359, so -90 becomes 270 and 450 becomes 90. A value
     * that folds to something other than 90, 180 or 270, such as 45, maps to ORIENTATION_NORMAL.
     */
    private static int exifOrientation(int rotationDegrees) {
        switch (((rotationDegrees % 360) + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * The callback runs on the user's executor, not necessarily on the thread that ran the save.
     */
    private void postSuccess(@NonNull Uri savedUri) {
        try {
            mUserCallbackExecutor.execute(() -> mCallback.onImageSaved(new OutputFileResults(savedUri)));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // The executor is shut down; nobody is left to hear the result.
        }
    }

    private void postError(@NonNull SaveError saveError, @NonNull String message, @Nullable Throwable cause) {
        try {
            mUserCallbackExecutor.execute(() -> mCallback.onError(saveError, message, cause));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // The executor is shut down; nobody is left to hear the result.
        }
    }

    /** Why a save failed. */
    public enum SaveError {
        /** The file could not be created, written or renamed. */
        FILE_IO_FAILED,
        /** The frame could not be encoded as a JPEG. */
        ENCODE_FAILED
    }

    /** Progress and result of one save. */
    public interface OnImageSavedCallback {
        void onSaveStart(@Nullable OutputFileOptions options);

        void onImageSaved(@NonNull OutputFileResults outputFileResults);

        void onError(@Nullable SaveError saveError, @NonNull String message, @Nullable Throwable cause);
    }
}

/*
 * Holds the one file an ImageSaver writes to. The field is final, so an instance never changes
 * after it is made through Builder or the package-private constructor.
 */
package com.lansaren.android.module.pan.camera.imagesaver;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Where {@link ImageSaver} writes a frame: the target file of one capture request.
 */
public final class OutputFileOptions {

    @NonNull
    private final File mFile;

    /**
     * This constructor is package-private, so code outside this package has to go through Builder.
     */
    OutputFileOptions(@NonNull File file) {
        mFile = file;
    }

    @NonNull
    public File getFile() {
        return mFile;
    }

    @NonNull
    @Override
    public String toString() {
        return "OutputFileOptions(file=" + mFile + ")";
    }

    public static final class Builder {
        @NonNull
        private final File mFile;

        public Builder(@NonNull File file) {
            mFile = file;
        }

        @NonNull
        public OutputFileOptions build() {
            return new OutputFileOptions(mFile);
        }
    }
}

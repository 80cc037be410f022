package com.lansaren.android.module.pan.camera.imagesaver;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Result of a frame saved by {@link ImageSaver}: the uri of the written file.
 */
public final class OutputFileResults {

    @Nullable
    private final Uri mSavedUri;

    public OutputFileResults(@Nullable Uri savedUri) {
        mSavedUri = savedUri;
    }

    @Nullable
    public Uri getSavedUri() {
        return mSavedUri;
    }
}

package com.ke.httpserver.s3file;

import androidx.annotation.NonNull;

/**
 * Credentials and bucket (project) for uploading files to the S3 store.
 */
public interface LJS3ConfigApi {

    @NonNull
    String getAK();

    @NonNull
    String getSK();

    /**
     * @return the bucket the files go to
     */
    String getProject();

    /**
     * @return true to use the test store
     */
    boolean isDebug();
}

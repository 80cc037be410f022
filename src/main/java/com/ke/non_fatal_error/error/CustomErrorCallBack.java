package com.ke.non_fatal_error.error;

/**
 * Result of uploading non-fatal error reports.
 */
public interface CustomErrorCallBack {

    void success(String response);

    void error(Throwable throwable);
}

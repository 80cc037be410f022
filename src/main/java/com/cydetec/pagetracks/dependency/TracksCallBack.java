package com.cydetec.pagetracks.dependency;

/**
 * Result of saving page-track records.
 */
public interface TracksCallBack {

    void success();

    void error(Throwable throwable);
}

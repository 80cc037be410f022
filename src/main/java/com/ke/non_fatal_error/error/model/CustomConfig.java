package com.ke.non_fatal_error.error.model;

/**
 * The app's settings of the module/scene based non-fatal error reports (NonFatalErrorClient.init).
 */
public interface CustomConfig {

    /**
     * @return true to collect and upload reports
     */
    boolean openCustom();

    /**
     * @return true to use the test servers
     */
    boolean isDebug();
}

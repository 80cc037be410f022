/*
 * Declares the dig endpoint addresses as String constants, with a source-retained annotation that
 * lets lint check a String holds one of them. The four production endpoints use https; the test
 * ones use http on test hosts.
 */
package com.cydetec.common.dig;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The dig endpoints a DigConfig may name; DigUtils.getUploadPolicyByServerType maps each to its
 * upload policy.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({ServerType.ALLIANCE, ServerType.T, ServerType.BIGC, ServerType.APPSDK,
        ServerType.TEST_ALLIANCE, ServerType.TEST_T, ServerType.TEST_BIGC, ServerType.TESTAPI_T})
public @interface ServerType {
    String ALLIANCE = "https://dig.tracking.example/alliance.gif";
    String T = "https://dig.tracking.example/t.gif";
    String BIGC = "https://dig.tracking.example/bigc.gif";
    String APPSDK = "https://dig.tracking.example/appsdk.gif";
    String TEST_ALLIANCE = "http://test.dig.tracking.example/alliance.gif";
    String TEST_T = "http://test.dig.tracking.example/t.gif";
    String TEST_BIGC = "http://test.dig.tracking.example/bigc.gif";
    // Unlike the other test endpoints, this one is on a separate test API host.
    String TESTAPI_T = "http://app.testapi.tracking.example/t.gif";
}

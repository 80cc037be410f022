/* Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android, not served): only the members the app calls. No COS service is reachable here: every transfer task fails with a CosXmlClientException. */
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {
}

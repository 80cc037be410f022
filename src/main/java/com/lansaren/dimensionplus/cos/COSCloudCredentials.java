/*
 * Holds session credentials (id, key, token and validity window) handled by
 * SessionQCloudCredentials, plus a prefix string that getPrefix returns unchanged.
 */
package com.lansaren.dimensionplus.cos;

import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

public class COSCloudCredentials extends SessionQCloudCredentials {

    private final String prefix;

    public COSCloudCredentials(String secretId, String secretKey, String token, String prefix, long startTime, long expiredTime) {
        super(secretId, secretKey, token, startTime, expiredTime);
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}

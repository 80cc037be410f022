/*
 * Builds the Authorization header for APM gateway calls and holds the default access key config. A
 * text made of method, path, host and the headers is signed with HMAC-SHA256 under the secret. The
 * signature is Base64-encoded and joined with the key id into one header value.
 */
package com.ke.httpserver.gateway;

import android.util.Base64;

import com.ke.httpserver.upload.LJQUploadUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs APM gateway requests: an HMAC-SHA256 over method, path, host, date and the sorted
 * request headers, keyed with the access key secret.
 */
public final class LJGatewayAuthUtils {

    private LJGatewayAuthUtils() {
    }

    /**
     * The gateway access key the SDK uses.
     */
    public static final class LJGatewayConfigApiHolder {

        public static final String ACCESS_KEY_ID = "YOUR_GATEWAY_ACCESS_KEY_ID";
        public static final String ACCESS_KEY_SECRET = "YOUR_GATEWAY_ACCESS_KEY_SECRET";

        /**
         * This field is public and not final, so it can be replaced. isDebug reads LJQUploadUtils
         * on each call, so it follows the environment set by a later init.
         */
        public static LJGatewayConfigApi sGatewayConfigApiImpl = new LJGatewayConfigApi() {
            @Override
            public String getAccessKeyId() {
                return ACCESS_KEY_ID;
            }

            @Override
            public String getAccessKeySecret() {
                return ACCESS_KEY_SECRET;
            }

            @Override
            public boolean isDebug() {
                return LJQUploadUtils.isDebugEvn();
            }
        };

        private LJGatewayConfigApiHolder() {
        }
    }

    /**
     * @return the Authorization header value for the request
     */
    public static String createAuthorizationStr(String accessKeyId, String accessKeySecret, String method,
                                                String path, String host, Map<String, String> headers) {
        StringBuilder toSign = new StringBuilder();
        // For POST, path /log and host h, the text starts "POST\n/log\nh\n". A date enters the
        // signature only through the headers.
        toSign.append(method).append('\n').append(path).append('\n').append(host).append('\n');
        if (headers != null) {
            // TreeMap sorts by the original key, case-sensitive, before lowercasing. With keys
            // "Date" and "content-type", the "date:" line comes first because uppercase sorts
            // before lowercase. A null key throws here.
            for (Map.Entry<String, String> entry : new TreeMap<>(headers).entrySet()) {
                toSign.append(entry.getKey().toLowerCase()).append(':').append(entry.getValue()).append('\n');
            }
        }
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            signature = Base64.encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a null secret, leaves the signature empty, and the header is
            // still returned.
            signature = "";
        }
        return "LJ-HMAC-SHA256 AccessKeyId=" + accessKeyId + ",Signature=" + signature;
    }
}

package com.ke.non_fatal_error.error.utils;

import com.cydetec.common.utils.base.HashUtil;

/**
 * Digest of an error's identifying fields, used to report each distinct error once.
 */
public final class HashCodeUtils {

    private HashCodeUtils() {
    }

    /**
     * @return the lower-case hex MD5 of text
     */
    public static String getDigestResult(String text) {
        return HashUtil.md5(text);
    }
}

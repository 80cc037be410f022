package com.cydetec.common.utils.ip;

/**
 * Result of a public IP lookup (LJIPConvertClient); an empty result means the lookup failed.
 */
public interface LJIPInfoCallback {
    void onIPResult(String result);
}

package com.chinaums.pppay.unify;

/**
 * Stand-in for the China UMS unified-pay plugin's result listener (vendor aar, not served).
 */
public interface UnifyPayListener {

    void onResult(String resultCode, String resultInfo);
}

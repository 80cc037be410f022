/*
 * BDS (BeiDou) message format of the correction stream; getValue is the code passed to
 * JNIWrapper.setBdsFormat.
 */
package com.melvelia.sdk.types;

public enum BdsFormat {
;

    private final int value;

    BdsFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

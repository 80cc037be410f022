/*
 * Kind of key an account signs in with; getValue is the code passed to the native library.
 */
package com.melvelia.sdk.types;

public enum KeyType {
    QXWZ_SDK_KEY_TYPE_AK(0),
    QXWZ_SDK_KEY_TYPE_EXTERNAL(2);

    private final int value;

    KeyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

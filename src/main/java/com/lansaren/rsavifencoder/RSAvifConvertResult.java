/*
 * Pairs a success flag with the message text from an AVIF conversion, as built by RSAvifUtil.
 */
package com.lansaren.rsavifencoder;

public class RSAvifConvertResult {
    public boolean success;
    public String message;

    public RSAvifConvertResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

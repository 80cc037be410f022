/*
 * An event with a public message and code; code stays -1 when the one-argument constructor is
 * used.
 */
package com.lansaren.dimensionplus.event;

import androidx.annotation.Keep;

@Keep
public class VerifyMessageEvent {

    public String message;

    public int code = -1;

    public VerifyMessageEvent(String message) {
        this.message = message;
    }

    public VerifyMessageEvent(String message, int code) {
        this.message = message;
        this.code = code;
    }
}

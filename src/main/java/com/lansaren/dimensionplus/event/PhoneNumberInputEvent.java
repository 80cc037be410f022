/*
 * An event carrying a phone number and an extra tag. The only constructor assigns both, so the
 * "extra_login" initializer is always replaced, even by null.
 */
package com.lansaren.dimensionplus.event;

import androidx.annotation.Keep;

@Keep
public class PhoneNumberInputEvent {

    private String phoneNumber;

    private String extra = "extra_login";

    public PhoneNumberInputEvent(String phoneNumber, String extra) {
        this.phoneNumber = phoneNumber;
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}

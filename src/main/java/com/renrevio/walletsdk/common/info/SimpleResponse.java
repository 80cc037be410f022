/*
 * Carries a numeric code and info text, which toString prints as SimpleResponse{code=...,
 * info='...'}.
 */
package com.renrevio.walletsdk.common.info;

public class SimpleResponse {
    public int code;
    public String info;
    @Override
    public String toString() {
        return "SimpleResponse{" +
                "code=" + code +
                ", info='" + info + '\'' +
                '}';
    }
}

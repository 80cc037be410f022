package com.cydetec.common.dig;

/**
 * Outcome of VerifyDataTools.verifyData: code 1 means the data is incomplete and message says
 * what is missing.
 */
public class VerifyDataResult {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

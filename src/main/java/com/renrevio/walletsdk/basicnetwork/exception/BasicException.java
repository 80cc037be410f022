/*
 * Checked exception for the networking layer that can carry a numeric code and a data string
 * besides its message. Shared message texts are kept as constants, and the newIntance factories
 * only forward to the matching constructors.
 */
package com.renrevio.walletsdk.basicnetwork.exception;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class BasicException extends java.lang.Exception {

    public final static String exception_rawResponse_null = "rawResponse == null";
    public final static String exception_response_notsuccessful = "rawResponse must be successful response";
    public final static String exception_cookie_not_null = "cookieStore can not be null!";
    public final static String exception_retryCount_not_zero = "retryCount must > 0";
    public final static String exception_executed = "Already executed.";
    /**
     * A user-facing Chinese message meaning the service request failed and to try again later.
     */
    public final static String exception_networkError = "服务请求失败，请稍后再试";


    /**
     * Stays -1 unless a constructor taking a code is used, so getCode returns -1 for exceptions
     * built only from a message or cause.
     */
    private int code = -1;
    /**
     * Null unless the three-argument constructor or its factory set it.
     */
    private String data;

    public BasicException() {
    }

    public BasicException(String detailMessage) {
        super(detailMessage);
    }

    public BasicException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BasicException(Throwable throwable) {
        super(throwable);
    }

    public BasicException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public BasicException(int code, String detailMessage, String data) {
        super(detailMessage);
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    /**
     * Same as calling the two-argument code constructor, so data stays null.
     */
    public static BasicException newIntance(int code, String msg) {
        AppMethodBeat.i(63701);
        BasicException exception = new BasicException(code, msg);
        AppMethodBeat.o(63701);
        return exception;
    }

    public static BasicException newIntance(int code, String msg, String data) {
        AppMethodBeat.i(63704);
        BasicException exception = new BasicException(code, msg, data);
        AppMethodBeat.o(63704);
        return exception;
    }

    /**
     * Leaves the code at -1 and data null.
     */
    public static BasicException newIntance(String msg) {
        AppMethodBeat.i(63707);
        BasicException exception = new BasicException(msg);
        AppMethodBeat.o(63707);
        return exception;
    }
}

/*
 * Maps each command kind to the integer code stored in BaseCommand.command; the codes are not
 * listed in numeric order.
 */
package com.calroto.android.wsupload.keep.command;

public enum Command {
    EXCEPTION(2),
    UPLOAD_APP(8),
    UPLOAD_SYSTEM(9),
    DIG(20),
    API(4),
    CLOSE(5),
    PUSH(6),
    CONNECT(7);

    private Integer mVal;

    Command(Integer val) {
        mVal = val;
    }

    public Integer getVal() { return mVal; }
}

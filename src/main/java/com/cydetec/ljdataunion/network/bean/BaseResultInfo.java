package com.cydetec.ljdataunion.network.bean;

/** Common head of the data-union server's answers: code 0 is success, msg says why not. */
public class BaseResultInfo {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

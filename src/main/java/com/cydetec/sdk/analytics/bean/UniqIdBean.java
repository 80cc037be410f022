package com.cydetec.sdk.analytics.bean;

/**
 * One (pid, uniqid) pair of a page, sent in the "uniqids" base page param.
 */
public class UniqIdBean {
    public String pid;
    public String uniqid;

    public UniqIdBean(String pid, String uniqid) {
        this.pid = pid;
        this.uniqid = uniqid;
    }
}

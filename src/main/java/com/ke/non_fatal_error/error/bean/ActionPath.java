package com.ke.non_fatal_error.error.bean;

/**
 * One page of the user's path before an error (activity class, time entered).
 */
public class ActionPath {

    private String className;
    private long timestamp;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}

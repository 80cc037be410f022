/*
 * Carries the server's rule answer as a numeric errno, an error string and the list of
 * RegisterData rules; setters store values as given, and getData returns the same list reference
 * the setter stored.
 */
package com.ke.non_fatal_error.error.model;

import java.util.List;

/**
 * The server's reporting rules.
 */
public class ErrorRuleResponse {

    private int errno;
    private String error;
    /**
     * Null until setData is called; each element is one rule.
     */
    private List<RegisterData> data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<RegisterData> getData() {
        return data;
    }

    public void setData(List<RegisterData> data) {
        this.data = data;
    }

}

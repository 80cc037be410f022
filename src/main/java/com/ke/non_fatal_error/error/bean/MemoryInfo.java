/*
 * Free and total (size) memory in bytes for RuntimeInfo; both are longs that stay 0 until set.
 */
package com.ke.non_fatal_error.error.bean;

/**
 * Memory figures (bytes) of an error record.
 */
public class MemoryInfo {

    private long free;
    private long size;

    public long getFree() {
        return free;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

}

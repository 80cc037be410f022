/*
 * Holder for the runtime section of an error record: a MemoryInfo, the app start time as a long, a
 * jailbroken flag, an application_stats string and the CPU architecture.
 */
package com.ke.non_fatal_error.error.bean;

/**
 * Runtime part of an error record.
 */
public class RuntimeInfo {

    private MemoryInfo memory;
    /**
     * As a primitive it defaults to 0, so a start time that was never set cannot be told apart
     * from a zero one.
     */
    private long app_start_time;
    /**
     * Defaults to false until set; the getter is named getJailbroken rather than isJailbroken.
     */
    private boolean jailbroken;
    private String application_stats;
    private String cpu_arch;

    public MemoryInfo getMemory() {
        return memory;
    }

    public void setMemory(MemoryInfo memory) {
        this.memory = memory;
    }

    public long getApp_start_time() {
        return app_start_time;
    }

    public void setApp_start_time(long app_start_time) {
        this.app_start_time = app_start_time;
    }

    public boolean getJailbroken() {
        return jailbroken;
    }

    public void setJailbroken(boolean jailbroken) {
        this.jailbroken = jailbroken;
    }

    public String getApplication_stats() {
        return application_stats;
    }

    public void setApplication_stats(String application_stats) {
        this.application_stats = application_stats;
    }

    public String getCpu_arch() {
        return cpu_arch;
    }

    public void setCpu_arch(String cpu_arch) {
        this.cpu_arch = cpu_arch;
    }

}

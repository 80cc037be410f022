package com.ke.httpserver.bean;

/**
 * Runtime facts for the reports.
 */
public class LJQRuntimeInfoBean {
    public Memory memory;
    public long app_start_time;
    public boolean jailbroken;
    public String cpu_arch;

    /**
     * Memory figures in bytes.
     */
    public static class Memory {
        public long free;
        public long size;
    }
}

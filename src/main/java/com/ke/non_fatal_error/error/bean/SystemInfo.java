/*
 * Holder for the system section of an error record: build, release and ROM version strings, each
 * null until set. CustomErrorParams has its own system_build_version and system_release_version
 * fields for the shared upload data.
 */
package com.ke.non_fatal_error.error.bean;

/**
 * System part of an error record.
 */
public class SystemInfo {

    private String build_version;
    private String release_version;
    private String rom_version;

    public String getBuild_version() {
        return build_version;
    }

    public void setBuild_version(String build_version) {
        this.build_version = build_version;
    }

    public String getRelease_version() {
        return release_version;
    }

    public void setRelease_version(String release_version) {
        this.release_version = release_version;
    }

    public String getRom_version() {
        return rom_version;
    }

    public void setRom_version(String rom_version) {
        this.rom_version = rom_version;
    }

}

/*
 * Holds the system part of one Infos record.
 */
package com.ke.crashly.globalinfo.bean;

/**
 * System part of the device info report.
 */
public class SystemInfo {

    /**
     * Both versions are plain strings that are null until set.
     */
    private String release_version;
    private String rom_version;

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

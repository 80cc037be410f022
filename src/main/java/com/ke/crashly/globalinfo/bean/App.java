/*
 * Holds the app part of one Infos record in the device info report. Every field is a string that
 * starts as null; the getters and setters only store and return it, with no checks.
 */
package com.ke.crashly.globalinfo.bean;

/**
 * App part of the device info report.
 */
public class App {

    private String identifier;
    /**
     * The release and build versions are kept as text, so a numeric build is stored as its string
     * form.
     */
    private String release_version;
    private String build_version;
    private String channel;
    /**
     * idfi, idfp and sid are kept exactly as the caller sets them; this class does not apply the
     * uuid fallback that LJQDigDependencyManager.getIdfi uses.
     */
    private String idfi;
    private String idfp;
    private String sid;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getRelease_version() {
        return release_version;
    }

    public void setRelease_version(String release_version) {
        this.release_version = release_version;
    }

    public String getBuild_version() {
        return build_version;
    }

    public void setBuild_version(String build_version) {
        this.build_version = build_version;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getIdfi() {
        return idfi;
    }

    public void setIdfi(String idfi) {
        this.idfi = idfi;
    }

    public String getIdfp() {
        return idfp;
    }

    public void setIdfp(String idfp) {
        this.idfp = idfp;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

}

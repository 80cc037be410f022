/*
 * Mutable holder for the app section of an error record: the channel, the release and build
 * version strings and an identifier, each null until set. CustomErrorItemData reaches it through
 * its app field.
 */
package com.ke.non_fatal_error.error.bean;

/**
 * App part of an error record.
 */
public class AppInfo {

    private String channel;
    private String release_version;
    private String build_version;
    private String identifier;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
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

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

}

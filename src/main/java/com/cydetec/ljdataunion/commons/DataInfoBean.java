/*
 * Mutable holder for one data record and its context: a payload string, a ticket, an operation
 * timestamp, a platform label, a client version and a package name. All fields are read and
 * written through plain getters and setters with no validation.
 */
package com.cydetec.ljdataunion.commons;

public class DataInfoBean {

    private String data;
    private String ticket;
    // 操作时间
    private long timestamp;
    // 终端
    private String platform = "android";
    // 客户端应用版本号
    private String version;

    private String packageName;

    public String getData() {
        return data;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTicket() {
        return ticket;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

package com.ke.httpserver.bean;

/**
 * One stored APM record (a row of the ljq, netstats, custom or system-log tables).
 */
public class LJQDBBean {
    public long id;
    public String type;
    public long timestamp;
    /**
     * The record's JSON (column "list").
     */
    public String listJson;
    public String url;
    /**
     * 0 not uploaded, 1 uploaded, -1 upload failed.
     */
    public int isUpload;
    public String recordTag;
    public String sid;
    public String s3filepath;

    @Override
    public String toString() {
        return "LJQDBBean{id=" + id + ", type='" + type + "', timestamp=" + timestamp + ", url='" + url
                + "', isUpload=" + isUpload + ", recordTag='" + recordTag + "', sid='" + sid
                + "', s3filepath='" + s3filepath + "'}";
    }
}

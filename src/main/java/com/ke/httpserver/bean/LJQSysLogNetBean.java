package com.ke.httpserver.bean;

/**
 * One collected system-log line (or the S3 path of a log file) and its position.
 */
public class LJQSysLogNetBean {
    public int index;
    public String content;

    public LJQSysLogNetBean(int index, String content) {
        this.index = index;
        this.content = content;
    }
}

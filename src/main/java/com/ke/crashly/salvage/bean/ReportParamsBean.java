/*
 * Bundles a report on one salvage record: its id, a status code, a message and, optionally, a list
 * of log file entries. The three-argument constructor leaves logPaths null, and the four-argument
 * one sets it. LogInfo describes one log file by its path, its start and end times and a type
 * number.
 */
package com.ke.crashly.salvage.bean;

import androidx.annotation.Nullable;

import java.util.List;

public class ReportParamsBean {

    public String recordId;
    public int status;
    public String msg;
    public List<LogInfo> logPaths;

    public ReportParamsBean(String recordId, int status, String msg) {
        this.recordId = recordId;
        this.status = status;
        this.msg = msg;
    }

    public ReportParamsBean(String recordId, int status, String msg, List<LogInfo> logPaths) {
        this.recordId = recordId;
        this.status = status;
        this.msg = msg;
        this.logPaths = logPaths;
    }

    public static class LogInfo {

        public String path;
        public Long startTime;
        public Long endTime;
        public Integer infoType;

        public LogInfo(String path, Long startTime, Long endTime, Integer infoType) {
            this.path = path;
            this.startTime = startTime;
            this.endTime = endTime;
            this.infoType = infoType;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (obj instanceof LogInfo) {
                LogInfo o = (LogInfo) obj;
                if(this.path != null && this.path.equals(o.path)){
                    if(this.startTime != null && this.startTime.equals(o.startTime)){
                        if(this.endTime != null && this.endTime.equals(o.endTime)){
                            if(this.infoType != null && this.infoType.equals(o.infoType)){
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }
}

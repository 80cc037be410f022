package com.ke.trafficstats.sample;

/**
 * What to monitor: on or off, and a black or white list of URL prefixes.
 */
public class LJTSInstructionBean {
    public boolean monitor;
    public String urlListType;
    public String[] urlList;
}

package com.ke.trafficstats.sample;

import com.google.gson.Gson;

/**
 * A sampling answer: how long it is valid (seconds) and the traffic instructions.
 */
public class LJSampleBean {
    public long expire;
    public LJSampleNetStatsBean netstats;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

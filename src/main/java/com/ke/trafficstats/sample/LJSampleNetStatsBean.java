package com.ke.trafficstats.sample;

/**
 * The network-traffic part of a sampling answer.
 */
public class LJSampleNetStatsBean {
    public boolean sampleEnabled;
    public LJTSInstructionBean instruction;
}

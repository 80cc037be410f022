package com.ke.trafficstats.sample;

/**
 * Result of a sampling request; null when it failed.
 */
public interface SampleCallback {
    void onResult(LJSampleBean sampleBean);
}

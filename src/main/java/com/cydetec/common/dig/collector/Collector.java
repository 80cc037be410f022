package com.cydetec.common.dig.collector;

/**
 * Collects one public dig parameter (app name, version, device, uuid ...).
 */
public interface Collector {
    String collect();
}

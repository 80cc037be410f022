/*
 * Reports the results of android.os.Environment's static getters, gathered through
 * CollectorHelper, as one string for the Collector under the ID "Environment info".
 */
package com.cydetec.common.utils.collector;

import android.os.Environment;

/**
 * 收集{@link android.os.Environment}类信息
 */
public final class EnvironmentCollector extends CollectorHandlerAdapter {

    private static final String ID = "Environment info";

    @Override
    public boolean canHandle(String id) {
        return ID.equalsIgnoreCase(id);
    }

    @Override
    public String collect() {
        return CollectorHelper.collectStaticGettersResults(Environment.class);
    }

    @Override
    public String ID() {
        return ID;
    }
}

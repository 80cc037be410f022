/*
 * Reports the android.os.Build and Build.VERSION constants as one string for the Collector, under
 * the fixed ID "Build class info".
 */
package com.cydetec.common.utils.collector;

import android.os.Build;

/**
 * 收集{@link android.os.Build}类信息
 */
public final class BuildCollector extends CollectorHandlerAdapter {

    private static final String ID = "Build class info";

    @Override
    public boolean canHandle(String id) {
        return ID.equalsIgnoreCase(id);
    }

    @Override
    public String collect() {
        // The helper is called once per class, with an empty prefix for Build and "VERSION" for
        // the nested class, and the two results are concatenated.
        StringBuilder content = new StringBuilder()
                .append(CollectorHelper.collectConstants(Build.class, ""))
                .append(CollectorHelper.collectConstants(Build.VERSION.class, "VERSION"));
        return content.toString();
    }

    @Override
    public String ID() {
        return ID;
    }
}

/*
 * Gives handlers a default of having their first collected output cached by Collector.
 */
package com.cydetec.common.utils.collector;

/**
 * {@link com.cydetec.common.utils.collector.Collector.CollectorHandler}的适配类
 */
public abstract class CollectorHandlerAdapter implements Collector.CollectorHandler {
    @Override
    public boolean shouldCache() {
        return true;
    }
}

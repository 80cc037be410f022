package com.cydetec.ljdataunion.network.callback;

/** Sees each answer body before the caller does (LinkCallAdapter, LinkRxCallAdapterFactory). */
public interface ResponseFilter<T> {
    void doFilter(T result);
}

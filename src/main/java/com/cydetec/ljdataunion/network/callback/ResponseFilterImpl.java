/*
 * A no-op filter: doFilter accepts any body and leaves it untouched.
 */
package com.cydetec.ljdataunion.network.callback;

public class ResponseFilterImpl<T> implements ResponseFilter<T> {
    @Override
    public void doFilter(T result) {
    }
}

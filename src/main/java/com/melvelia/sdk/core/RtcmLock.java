/*
 * Pairs a String key, set once in the constructor, with a public mutable int count that starts at
 * 0.
 */
package com.melvelia.sdk.core;

public class RtcmLock {
    public int count;
    public String key;
    public RtcmLock(String k){
        key = k;
    }
}

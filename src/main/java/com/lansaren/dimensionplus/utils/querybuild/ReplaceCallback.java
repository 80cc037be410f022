/*
 * Declares an empty nested Callback interface, implemented by the encoder and parser callbacks.
 */
package com.lansaren.dimensionplus.utils.querybuild;

public class ReplaceCallback {
    public interface Callback{}
}

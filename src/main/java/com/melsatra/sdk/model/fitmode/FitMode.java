/*
 * Defines two integer fit-mode codes, Contain as 1 and Cover as 3.
 */
package com.melsatra.sdk.model.fitmode;

public class FitMode {
    public static final int Contain = 1;
    public static final int Cover = 3;
}

package com.melsatra.sdk.model.lutfilter;

/**
 * A colour look-up table applied to a work when it is rendered: the table data and its three
 * dimensions (null for no table, as in LutFilterOriginal), named by the value stored with the work
 * (see FilterUtils.getLutFilterFromValue).
 */
public abstract class LutFilter {

    public abstract byte[] getData();

    public abstract float[] getDimensions();

    public abstract String getFilterName();
}

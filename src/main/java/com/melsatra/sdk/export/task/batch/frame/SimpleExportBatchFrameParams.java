/*
 * Holds the settings for a batch frame export: the frame type, whether to prefer low-bitrate URLs
 * when they exist, and whether to use a software decoder. Each setter stores its value without
 * checks, so any int is accepted as a frame type. Equality and hashing use only the frame type and
 * the decoder flag.
 */
package com.melsatra.sdk.export.task.batch.frame;

import java.util.Objects;

public class SimpleExportBatchFrameParams implements IExportBatchFrameParams {

    private int mFrameType;
    private boolean mUseLrvUrlsIfAvailable;
    private boolean mUseSoftwareDecoder;

    /**
     * Defaults are frame type 1, low-bitrate URLs preferred, and the software decoder off.
     */
    public SimpleExportBatchFrameParams() {
        mFrameType = 1;
        mUseLrvUrlsIfAvailable = true;
        mUseSoftwareDecoder = false;
    }

    @Override
    public int getFrameType() {
        return mFrameType;
    }

    @Override
    public void setFrameType(int frameType) {
        mFrameType = frameType;
    }

    @Override
    public boolean isUseLrvUrlsIfAvailable() {
        return mUseLrvUrlsIfAvailable;
    }

    @Override
    public void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable) {
        mUseLrvUrlsIfAvailable = useLrvUrlsIfAvailable;
    }

    @Override
    public boolean isUseSoftwareDecoder() {
        return mUseSoftwareDecoder;
    }

    @Override
    public void setUseSoftwareDecoder(boolean useSoftwareDecoder) {
        mUseSoftwareDecoder = useSoftwareDecoder;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Compares runtime classes, so an instance of a subclass never equals an instance of this
        // class, even when every field matches.
        if (object == null || getClass() != object.getClass()) return false;
        SimpleExportBatchFrameParams that = (SimpleExportBatchFrameParams) object;
        // The low-bitrate flag is not compared, so two instances that differ only in that flag are
        // equal.
        return mFrameType == that.mFrameType && mUseSoftwareDecoder == that.mUseSoftwareDecoder;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SimpleExportBatchThumbParams{");
        sb.append(", mFrameType=").append(mFrameType);
        sb.append(", mUseLrvUrlsIfAvailable=").append(mUseLrvUrlsIfAvailable);
        sb.append(", mUseSoftwareDecoder=").append(mUseSoftwareDecoder);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals
        return Objects.hash(mFrameType, mUseSoftwareDecoder);
    }
}

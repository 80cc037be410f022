package com.melsatra.sdk.model.stylefilter;

import android.text.TextUtils;

import com.melsatra.sdk.util.ApplicationContextUtils;
import com.melsatra.sdk.util.SharedPreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;

public abstract class StyleFilter implements Comparable<StyleFilter> {

    private byte[] mData;
    private float[] mDimensions;

    public byte[] getData() {
        if (mData == null) {
            resolveLutFile();
        }
        return mData;
    }

    public float[] getDimensions() {
        if (mDimensions == null) {
            resolveLutFile();
        }
        return mDimensions;
    }

    /**
     * If the asset path is null or empty, as in StyleFilterOriginal, both fields stay null and
     * each later getter call checks again.
     */
    private void resolveLutFile() {
        String assetPath = getAssetPath();
        if (TextUtils.isEmpty(assetPath)) {
            return;
        }

        try {
            InputStream in = ApplicationContextUtils.getApplication().getAssets().open(assetPath);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();

            // Bytes -> int, byte[0] LSB (Least Significant Byte)
            int dimension = ((buffer[0]) + (buffer[1] << 8) + (buffer[2] << 16) + (buffer[3] << 24));
            // Skips the 8-byte header; its bytes 0..3 give the single edge length used for all
            // three dimensions.
            mData = Arrays.copyOfRange(buffer, 8, buffer.length);
            mDimensions = new float[]{dimension, dimension, dimension};

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public abstract String getKey();

    public abstract int getImageResId();

    public abstract String getText();

    public abstract String getFilterName();

    public abstract String getAssetPath();

    public abstract String getJsonName();

    /**
     * The key is the runtime class's simple name followed by the JSON name, so each
     * StyleFilterCommon keeps its own timestamp and StyleFilterOriginal (no JSON name) keeps the
     * plain class name. It is 0 if it was never set.
     */
    public long getLastUsedTime() {
        return SharedPreferenceUtils.getLong(getLastUsedTimeKey(), 0L);
    }

    public void setLastUsedTime(long lastUsedTime) {
        SharedPreferenceUtils.setLong(getLastUsedTimeKey(), lastUsedTime);
    }

    private String getLastUsedTimeKey() {
        return getClass().getSimpleName() + Objects.toString(getJsonName(), "");
    }

    // Most recently used first
    @Override
    public int compareTo(StyleFilter o) {
        // The reversed operands sort in descending order. Returning only the sign avoids casting
        // the long difference to int, which could overflow.
        long diff = o.getLastUsedTime() - getLastUsedTime();
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }

}

/*
 * Holds the single built-in LUT filter and loads one bundled asset lazily, the first time its data
 * or dimensions are asked for, then keeps both in memory.
 */
package com.melsatra.sdk.model.lutfilter;

import com.melsatra.sdk.util.ApplicationContextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class LutFilterLut extends LutFilter {

    private static LutFilterLut sInstance;

    private byte[] mData;
    private float[] mDimensions;

    private LutFilterLut() {
    }

    public static LutFilterLut getInstance() {
        if (sInstance == null) {
            sInstance = new LutFilterLut();
        }
        return sInstance;
    }

    @Override
    public byte[] getData() {
        // The loader sets both fields together, so whichever getter runs first triggers the single
        // read.
        if (mData == null) {
            resolveLutFile();
        }
        return mData;
    }

    @Override
    public float[] getDimensions() {
        if (mDimensions == null) {
            resolveLutFile();
        }
        return mDimensions;
    }

    /**
     * Reads the whole asset and takes the cube edge length from the first four bytes, byte 0
     * lowest. It skips an 8-byte header and keeps the rest as table data. The same edge is used on
     * all three axes, so 33 gives {33, 33, 33}. On IOException both fields stay null, so the next
     * getter call tries again.
     */
    private void resolveLutFile() {
        try {
            InputStream in = ApplicationContextUtils.getApplicationContext().getAssets().open("lut/default.cube.inslut");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();

            // Bytes -> int, byte[0] LSB (Least Significant Byte)
            int dimension = ((buffer[0]) + (buffer[1] << 8) + (buffer[2] << 16) + (buffer[3] << 24));
            mData = Arrays.copyOfRange(buffer, 8, buffer.length);
            mDimensions = new float[]{dimension, dimension, dimension};

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getFilterName() {
        return "Lut";
    }

}

/*
 * Converts a render asset's extra-frame data into a Java byte array, and converts such bytes back
 * into a parsed ExtraInfoAsset. The same argument, 1, is passed to copyExtraFrame and to parse.
 */
package com.melsatra.sdk.util;

import com.melsatra.graphicpath.render.source.Asset;
import com.melsatra.graphicpath.render.source.ExtraInfoAsset;
import com.melsatra.insbase.nativeref.NativeBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ExtraInfoUtils {

    public static byte[] convert(Asset asset) {
        NativeBuffer nativeBuffer = asset.copyExtraFrame(1);
        if (nativeBuffer != null) {
            // The array is sized from the native buffer's long size, cast to int.
            byte[] bytes = new byte[(int) nativeBuffer.size()];
            return nativeBuffer.get(0, (int) nativeBuffer.size(), bytes, 0);
        }
        // Null means the asset had no extra frame, so callers must check the result.
        return null;
    }

    public static ExtraInfoAsset convert(byte[] original) {
        // The direct buffer holds exactly the array's bytes, and a null array fails here on
        // length.
        ByteBuffer buff = ByteBuffer.allocateDirect(original.length);
        ((Buffer) buff).clear();
        buff.put(original);

        ExtraInfoAsset extraInfoAsset = new ExtraInfoAsset(buff);
        extraInfoAsset.parse(1);
        return extraInfoAsset;
    }

}

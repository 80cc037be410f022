/*
 * Converts a JPEG file to AVIF through the native encoder with a fixed quality argument of "19",
 * and turns the returned string into a result object.
 */
package com.lansaren.rsavifencoder;

public class RSAvifUtil {
    public static RSAvifConvertResult convertJPEG2AVIF(String inputJPEGPath, String outputAVIFPath) {
        String result = NativeLib.encodeJPEG2AVIF(inputJPEGPath, outputAVIFPath, "19");
        // Only the exact string "Success" counts as success; any other text is returned as the
        // failure message.
        if (result.equals("Success"))
            return new RSAvifConvertResult(true, result);
        else
            return new RSAvifConvertResult(false, result);
    }
}

package com.lansaren.rsavifencoder;

/**
 * The first use of this class fails if the native library cannot be loaded.
 */
public class NativeLib {

    // Used to load the 'rsavifencoder' library on application startup.
    static {
        System.loadLibrary("rsavifencoder");
    }

    /**
     * A native method that is implemented by the 'rsavifencoder' native library,
     * which is packaged with this application.
     */
    public static native String encodeJPEG2AVIF(String inputJPEGPath, String outputAVIFPath, String quality);
}

package com.lansaren.dimensionplus;

import android.os.FileUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileUtils;

import java.io.FileOutputStream;

/**
 * A flush to the test phone's storage returns at once: its files are the host's, which outlive no power cut that the
 * flush guards against. (Robolectric writes every SharedPreferences change on the main thread; the host's fsync of
 * each, seconds long on a busy disk, held the main thread past CameraX's 5 s wait for the preview's surface.)
 */
@Implements(value = FileUtils.class, isInAndroidSdk = false)
public class StorageSyncShadow extends ShadowFileUtils {

    @Implementation
    protected static boolean sync(FileOutputStream stream) {
        return true;
    }
}

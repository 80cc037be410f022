/*
 * Exposes one shared instance that opens a disk LRU cache, capped at 100 * 1024 * 1024 bytes, in a
 * videoCache folder under the app cache directory; init must run before getVideoCacheDir.
 */
package com.lansaren.dimensionplus.utils;

import android.content.Context;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class VideoCacheUtils {
    public static VideoCacheUtils instance = new VideoCacheUtils();
    public Context context;
    /**
     * Static, so shared by all instances; it stays null if opening fails.
     */
    public static DiskLruCache diskCache;

    /***********************    初始化相关    ************************/
    public static VideoCacheUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        try {
            // The two 1s are the app version and the number of values per entry.
            diskCache = DiskLruCache.open(getVideoCacheDir(), 1, 1, 100 * 1024 * 1024);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    /***********************    缓存路径相关    ************************/
    public final File getVideoCacheDir() {
        File cacheDir = new File(context.getCacheDir(), "videoCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return cacheDir;
    }

    public interface DownloadListener {
        void onSuccess();

        void onFailed();

        void onProgress(int progress);
    }
}

package com.lansaren.dimensionplus.utils.filecache;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

public class DownloadUtil {

    /**
     * 下载监听
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }

    public final OkHttpClient client = new OkHttpClient();

    public static String getFileNameOf(DownloadUtil util, String url) {
        return util.getFileName(url);
    }

    /**
     * @param url the url of the file to be downloaded
     * @return the filename of the url
     */
    @NonNull
    public final String getFileName(String url) {
        // Keeps everything after the last slash, so "a/b/c.zip" gives "c.zip". A url with no slash
        // is returned whole, and one ending in a slash gives "".
        return url.substring(url.lastIndexOf("/") + 1);
    }
}

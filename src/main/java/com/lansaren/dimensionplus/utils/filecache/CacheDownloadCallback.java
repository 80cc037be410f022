/*
 * Streams an OkHttp response body into one entry of a Glide DiskLruCache and reports progress,
 * success or failure to a DownloadUtil.OnDownloadListener. Both callbacks read the public fields
 * without null checks, so all four must be set before the call is enqueued.
 * diskCache.edit(cacheKey) opens the entry, and editor.getFile(entryIndex) gives the file that is
 * written.
 */
package com.lansaren.dimensionplus.utils.filecache;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CacheDownloadCallback implements Callback{
    public DiskLruCache diskCache;
    public String cacheKey;
    public int entryIndex;
    public DownloadUtil.OnDownloadListener listener;
    @Override
    public void onFailure(Call call, IOException e) {
        listener.onDownloadFailed();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len;
        DiskLruCache.Editor editor = null;
        OutputStream os = null;
        try {
            is = response.body().byteStream();
            // The body stream is taken before the status check, so the finally block closes it
            // even when the status is an HTTP error.
            if (!response.isSuccessful())
                throw new IOException("HTTP " + response.code());
            long total = response.body().contentLength();
            editor = diskCache.edit(cacheKey);
            os = new FileOutputStream(editor.getFile(entryIndex));
            long sum = 0;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    // Percent of contentLength: for example, 2048 of 4096 bytes gives 50. No
                    // progress is reported when the length is unknown (-1) or zero.
                    int progress = (int) (sum * 1.0f / total * 100);
                    listener.onDownloading(progress);
                }
            }
            os.flush();
            os.close();
            editor.commit();
            listener.onDownloadSuccess();
        } catch (Exception e) {
            listener.onDownloadFailed();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
            }
            try {
                if (os != null)
                    os.close();
            } catch (IOException ignored) {
            }
            if (editor != null) {
                try {
                    // Does nothing after commit; otherwise it discards the partly written entry.
                    editor.abortUnlessCommitted();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

/*
 * Writes an OkHttp response body to a file in saveDirectory named after the last path segment of
 * fileUrl, and reports progress, success or failure to the listener. Both callbacks read the
 * public fields without null checks, so all of them must be set before the call is enqueued.
 */
package com.lansaren.dimensionplus.utils.filecache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FileDownloadCallback implements Callback {
    public String fileUrl;
    public String saveDirectory;
    public DownloadUtil.OnDownloadListener listener;
    public DownloadUtil downloadUtil;

    @Override
    public void onFailure(Call call, IOException e) {
        listener.onDownloadFailed();
    }


    @Override
    public void onResponse(Call call, Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // The body stream is taken first, so the finally block also closes it when the status
            // is an error.
            if (!response.isSuccessful())
                throw new IOException("Unexpected response code " + response.code());
            long total = response.body().contentLength();
            // The name is everything after the last '/': for example, a/b/c.png gives c.png. An
            // existing file of that name is overwritten.
            File file = new File(saveDirectory, DownloadUtil.getFileNameOf(downloadUtil,fileUrl));
            fos = new FileOutputStream(file);
            long sum = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    // Percent of contentLength: for example, 1024 of 4096 bytes gives 25. No
                    // progress is reported when the length is unknown or zero.
                    int progress = (int) (sum * 1.0f / total * 100);
                    listener.onDownloading(progress);
                }
            }
            fos.flush();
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
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
    }
}

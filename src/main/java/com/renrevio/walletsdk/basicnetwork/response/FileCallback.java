/*
 * Download callback whose convert streams the response body to disk and returns the saved File.
 * The target directory defaults to the public Download directory and, once defaulted, is kept in
 * the field for later responses. The file name comes from the constructor or, when that is empty,
 * from the Content-Disposition header or the URL through HttpUtils. Each buffer read during the
 * copy posts a progress update to the main thread through ThreadUtil.
 */
package com.renrevio.walletsdk.basicnetwork.response;

import android.os.Environment;
import android.text.TextUtils;

import com.renrevio.walletsdk.basicnetwork.utils.HttpUtils;
import com.renrevio.walletsdk.basicnetwork.utils.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * Callback that saves the response body to a file (default: the public Download folder, the
 * name taken from the URL) and reports the progress on the main thread.
 */
public abstract class FileCallback extends BKJFBasicNetWorkCallback<File> {

    private String destFileDir;
    private String destFileName;

    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileName) {
        this(null, destFileName);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /**
     * Called on the main thread while the body is written.
     */
    public void downloadProgress(long currentSize, long totalSize, float progress, long downloadId) {
    }

    @Override
    public File convert(okhttp3.Response response) {
        // The IOException is rethrown unchecked because convert cannot declare it.
        try {
            return saveFile(response);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private File saveFile(okhttp3.Response response) throws IOException {
        String url = response.request().url().toString();
        if (TextUtils.isEmpty(destFileDir)) {
            destFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        String fileName = destFileName;
        if (TextUtils.isEmpty(fileName)) {
            fileName = new File(HttpUtils.getNetFileName(response, url)).getName();
        }
        File dir = new File(destFileDir);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, fileName);
        // Any existing file of that name is deleted before the new body is written.
        if (file.exists()) file.delete();

        ResponseBody body = response.body();
        if (body == null) return null;
        // contentLength is -1 when the server sends no length, and progress then stays 0.
        final long totalSize = body.contentLength();
        long currentSize = 0;
        byte[] buffer = new byte[8192];
        InputStream bodyStream = body.byteStream();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            int len;
            while ((len = bodyStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                currentSize += len;
                final long finalSize = currentSize;
                // A fraction from 0 to 1, not a percentage: 4096 of 16384 bytes gives 0.25.
                final float progress = totalSize > 0 ? finalSize * 1.0f / totalSize : 0f;
                // The values are copied into final locals because the Runnable runs later on the
                // main thread, after the loop has moved on. downloadId is always 0 here.
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(finalSize, totalSize, progress, 0);
                    }
                });
            }
            fileOutputStream.flush();
        } finally {
            // Closes the body stream and the file stream whether the copy succeeded or failed.
            bodyStream.close();
            if (fileOutputStream != null) fileOutputStream.close();
        }
        return file;
    }
}

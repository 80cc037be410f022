package com.calroto.android.wsupload.utils;

import android.text.TextUtils;

import com.calroto.android.wsupload.log.WsLog;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Network quality as the download speed of the configured CDN file: b starts a measurement, a
 * reports the last result.
 */
public class NetQualityUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Download speed of the last measurement in KB/s, 0 before the first one succeeds.
     */
    private static volatile double lastScore = 0;

    public static double a() {
        return lastScore;
    }

    /**
     * Downloads the file in the background and records the speed. A null or empty link does nothing.
     */
    public static void b(String cdnFileLink) {
        if (TextUtils.isEmpty(cdnFileLink)) {
            return;
        }
        final long start = System.currentTimeMillis();
        Request request = new Request.Builder().url(cdnFileLink).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WsLog.a("net quality download fail: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    return;
                }
                long bytes = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream()) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bytes += read;
                    }
                }
                long millis = Math.max(1, System.currentTimeMillis() - start);
                lastScore = bytes / 1024.0 / (millis / 1000.0);
            }
        });
    }
}

package com.ke.httpserver.s3file;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.upload.LJQUploadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import okhttp3.MediaType;

/**
 * Uploads APM files (ANR traces, logcat dumps, salvaged logs) to the S3 store, with the SDK's own
 * credentials and bucket (as LJNS3HttpManager holds its own) unless the app sets others
 * (setS3ConfigApi); the store follows the APM SDK's environment (LJQUploadUtils.init).
 */
public final class LJQS3HttpManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile LJQS3HttpManager sInstance;
    public static final String S3_AK = "YOUR_S3_ACCESS_KEY";
    public static final String S3_SK = "YOUR_S3_SECRET_KEY";
    public static final String S3_PROJECT = "apm";

    private static volatile LJS3ConfigApi sConfigApi = new LJS3ConfigApi() {
        @Override
        public String getAK() {
            return S3_AK;
        }

        @Override
        public String getSK() {
            return S3_SK;
        }

        @Override
        public String getProject() {
            return S3_PROJECT;
        }

        @Override
        public boolean isDebug() {
            return LJQUploadUtils.isDebugEvn();
        }
    };

    private final Context mContext;
    private LJS3Api mApi;

    private LJQS3HttpManager(Context context) {
        mContext = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static LJQS3HttpManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LJQS3HttpManager.class) {
                if (sInstance == null) {
                    sInstance = new LJQS3HttpManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Sets the S3 credentials and bucket the uploads use.
     */
    public static synchronized void setS3ConfigApi(LJS3ConfigApi configApi) {
        sConfigApi = configApi;
        if (sInstance != null) {
            sInstance.mApi = null;
        }
    }

    private synchronized LJS3Api api() {
        if (mApi == null && sConfigApi != null) {
            mApi = new LJS3Api(sConfigApi);
        }
        return mApi;
    }

    private static String objectKey(String dir, String fileName, String filePath) {
        String name = fileName != null && fileName.length() > 0 ? fileName
                : (filePath != null ? new File(filePath).getName() : UUID.randomUUID().toString());
        return dir + "/" + System.currentTimeMillis() + "_" + name;
    }

    /**
     * Uploads a file synchronously.
     *
     * @param dir      folder of the object in the bucket
     * @param fileName object name; the file's own name when null
     * @return the object's address, null when it was not uploaded
     */
    public String syncUploadFile(String dir, MediaType mediaType, String fileName, String filePath) {
        LJS3Api api = api();
        if (api == null) {
            LJQTools.w("syncUploadFile: no S3 config set");
            return null;
        }
        return api.syncUploadFileWithFile(mediaType, objectKey(dir, fileName, filePath), filePath);
    }

    /**
     * Writes content to a cache file and uploads it synchronously.
     */
    public String syncUploadContent(String dir, MediaType mediaType, String fileName, String content) {
        if (content == null || mContext == null) {
            return null;
        }
        File file = new File(mContext.getCacheDir(), fileName != null ? fileName : UUID.randomUUID() + ".txt");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return syncUploadFile(dir, mediaType, fileName, file.getAbsolutePath());
        } catch (IOException e) {
            LJQTools.w("syncUploadContent e:" + e);
            return null;
        } finally {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }
}

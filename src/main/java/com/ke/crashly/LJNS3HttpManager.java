/*
 * Lazily created singleton that owns one LJS3Api, configured by an inline LJS3ConfigApi supplying
 * the S3_AK and S3_SK constants, a null project and debug off. Callers obtain it through
 * getInstance and upload with syncUploadFile, which forwards to syncUploadFileWithFile.
 */
package com.ke.crashly;

import androidx.annotation.NonNull;

import com.ke.httpserver.s3file.LJS3Api;
import com.ke.httpserver.s3file.LJS3ConfigApi;

import okhttp3.MediaType;

public class LJNS3HttpManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile LJNS3HttpManager mSelf;

    private LJS3Api mLJS3Api;

    public static final String S3_AK = "YOUR_S3_ACCESS_KEY";
    public static final String S3_SK = "YOUR_S3_SECRET_KEY";
    public static final String S3_PROJECT = "helpDesk";

    private LJNS3HttpManager() {
        mLJS3Api = new LJS3Api(new LJS3ConfigApi() {
            @NonNull
            @Override
            public String getAK() {
                return S3_AK;
            }

            @NonNull
            @Override
            public String getSK() {
                return S3_SK;
            }

            @NonNull
            @Override
            public String getProject() {
                return null;
            }

            @Override
            public boolean isDebug() {
                return false;
            }
        });
    }

    public static LJNS3HttpManager getInstance() {
        if (mSelf == null) {
            synchronized (LJNS3HttpManager.class) {
                if (mSelf == null) {
                    mSelf = new LJNS3HttpManager();
                }
            }
        }
        return mSelf;
    }

    /**
     * Returns the API's result unchanged, or null without uploading when no LJS3Api is held.
     */
    public String  syncUploadFile(MediaType mediaType, String fileName, String objectKey) {
        if (mLJS3Api == null) {
            LJNCLog.i("syncUploadFile mLJS3Api is null !");
            return null;
        }
        return mLJS3Api.syncUploadFileWithFile(mediaType,fileName ,objectKey );
    }

}

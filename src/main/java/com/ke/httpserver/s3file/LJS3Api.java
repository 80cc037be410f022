package com.ke.httpserver.s3file;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.ke.httpserver.LJQTools;

import java.io.File;

import okhttp3.MediaType;

/**
 * Uploads files to the S3 store with the credentials and bucket of an LJS3ConfigApi.
 */
public class LJS3Api {

    private static final String ENDPOINT_RELEASE = "https://s3.example";
    private static final String ENDPOINT_DEBUG = "http://test.s3.example";

    private final LJS3ConfigApi mConfig;
    private AmazonS3Client mClient;

    public LJS3Api(LJS3ConfigApi config) {
        mConfig = config;
    }

    private synchronized AmazonS3Client client() {
        if (mClient == null) {
            mClient = new AmazonS3Client(new BasicAWSCredentials(mConfig.getAK(), mConfig.getSK()));
            mClient.setEndpoint(mConfig.isDebug() ? ENDPOINT_DEBUG : ENDPOINT_RELEASE);
        }
        return mClient;
    }

    /**
     * Uploads the local file filePath as the object objectKey, synchronously.
     *
     * @return the object's address, null when the upload failed
     */
    public String syncUploadFileWithFile(MediaType mediaType, String objectKey, String filePath) {
        String bucket = mConfig.getProject();
        if (bucket == null || bucket.length() == 0 || filePath == null || objectKey == null) {
            LJQTools.w("syncUploadFileWithFile invalid params, bucket:" + bucket + ", file:" + filePath);
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        try {
            ObjectMetadata metadata = new ObjectMetadata();
            if (mediaType != null) {
                metadata.setContentType(mediaType.toString());
            }
            // The bytes the file holds now: a log file may still grow while it is sent.
            byte[] bytes = new byte[(int) file.length()];
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            metadata.setContentLength(bytes.length);
            client().putObject(bucket, objectKey, new java.io.ByteArrayInputStream(bytes), metadata);
            return client().getResourceUrl(bucket, objectKey);
        } catch (Exception e) {
            LJQTools.w("syncUploadFileWithFile e:" + e);
            return null;
        }
    }
}

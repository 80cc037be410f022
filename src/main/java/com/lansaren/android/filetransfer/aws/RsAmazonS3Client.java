/*
 * Extends AmazonS3Client with setClientRegion, which uses reflection to write a region name into
 * the superclass's private clientRegion field. AwsUtil calls it after setEndpoint, so the region
 * written here is the last one set.
 */
package com.lansaren.android.filetransfer.aws;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;

import java.lang.reflect.Field;

// hack to reset client region.
public class RsAmazonS3Client extends AmazonS3Client {
    public RsAmazonS3Client(AWSCredentialsProvider credentialsProvider, Region region) {
        super(credentialsProvider, region);
    }

    public void setClientRegion(Region region) {
        try {
            // The field is looked up on the runtime class's direct superclass; if the field is
            // missing or access is denied, the stack trace is printed and the region stays
            // unchanged.
            Field field = getClass().getSuperclass().getDeclaredField("clientRegion");
            field.setAccessible(true);
            field.set(this, region.getName());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}

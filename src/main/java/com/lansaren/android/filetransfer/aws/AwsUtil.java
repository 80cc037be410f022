/*
 * Builds the S3 client used for uploads. mapRegionName translates one region alias, and
 * createS3Client resolves the region, puts the credentials provider into an RsAmazonS3Client and
 * applies endpoint and S3 options.
 */
package com.lansaren.android.filetransfer.aws;

import android.text.TextUtils;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

public class AwsUtil {

    public static String mapRegionName(String region) {
        // Only "ap-beijing" is translated; any other name, including null, is returned unchanged.
        if (TextUtils.equals(region, "ap-beijing")) {
            return "cn-north-1";
        }
        return region;
    }

    public static AmazonS3Client createS3Client(String regionName, String host, boolean isAccelerate, AWSCredentialsProvider credentialsProvider) {
        Region region = Region.getRegion(regionName);
        // A name the SDK does not recognize falls back to cn-north-1 instead of leaving the client
        // without a region.
        if (region == null) {
            region = Region.getRegion("cn-north-1");
        }
        RsAmazonS3Client s3Client = new RsAmazonS3Client(credentialsProvider, region);

        // With acceleration on, endpoint and region stay at the SDK defaults and accelerate mode
        // selects the endpoint.
        if (!isAccelerate) {
            // without acceleration, use the given host and region
            s3Client.setEndpoint(host);
            s3Client.setClientRegion(region);
        }
        // Uses virtual-hosted style addressing, with the bucket in the host name, and turns off
        // chunked encoding for every client.
        S3ClientOptions options = S3ClientOptions.builder().setAccelerateModeEnabled(isAccelerate).disableChunkedEncoding().setPathStyleAccess(false).build();
        s3Client.setS3ClientOptions(options);

        return s3Client;
    }
}

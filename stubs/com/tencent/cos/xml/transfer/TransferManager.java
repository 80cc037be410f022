/* Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android, not served): only the members the app calls. No COS service is reachable here: every transfer task fails with a CosXmlClientException. */
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class TransferManager {

    public TransferManager(CosXmlService cosXmlService, TransferConfig transferConfig) {
    }

    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        return new COSXMLUploadTask(request);
    }

    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savePath) {
        return new COSXMLDownloadTask();
    }
}

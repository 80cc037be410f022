/* Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android, not served): only the members the app calls. No COS service is reachable here: an upload goes by HTTP PUT to the host that the service config names (a stand-in server, e.g. the backend's); without one, and for downloads, a transfer task fails with a CosXmlClientException. */
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class TransferManager {

    private final CosXmlService cosXmlService;

    public TransferManager(CosXmlService cosXmlService, TransferConfig transferConfig) {
        this.cosXmlService = cosXmlService;
    }

    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        return new COSXMLUploadTask(cosXmlService, request);
    }

    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savePath) {
        return new COSXMLDownloadTask();
    }
}

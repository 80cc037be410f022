/* Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android, not served): only the members the app calls. No COS service is reachable here: an upload goes by HTTP PUT to the host that the service config names (a stand-in server, e.g. the backend's); without one, and for downloads, a transfer task fails with a CosXmlClientException. */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class COSXMLUploadTask extends COSXMLTask {
    private final CosXmlService service;
    private final PutObjectRequest request;

    COSXMLUploadTask(CosXmlService service, PutObjectRequest request) {
        super(request);
        this.service = service;
        this.request = request;
    }

    /** PUTs the file to http(s)://host[:port]/cosPath of the configured host; its URL is the access URL. */
    @Override
    protected CosXmlResult run() throws Exception {
        CosXmlServiceConfig config = service == null ? null : service.getConfig();
        if (config == null || config.getHostFormat() == null || config.getHostFormat().isEmpty()) return null;
        URL url = new URL(config.isHttps() ? "https" : "http", config.getHostFormat(), config.getPort(),
                "/" + request.getCosPath().replaceFirst("^/+", ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            Files.copy(Paths.get(request.getSrcPath()), out);
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        if (code / 100 != 2) throw new java.io.IOException("HTTP " + code + " for " + url);
        CosXmlResult result = new CosXmlResult();
        result.httpCode = code;
        result.accessUrl = url.toString();
        return result;
    }
}

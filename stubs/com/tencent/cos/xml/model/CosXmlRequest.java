/* Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android, not served): only the members the app calls. No COS service is reachable here: an upload goes by HTTP PUT to the host that the service config names (a stand-in server, e.g. the backend's); without one, and for downloads, a transfer task fails with a CosXmlClientException. */
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {
}

/* Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android, not served): only the members the app calls. No COS service is reachable here: an upload goes by HTTP PUT to the host that the service config names (a stand-in server, e.g. the backend's); without one, and for downloads, a transfer task fails with a CosXmlClientException. */
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    private final long sliceSizeForUpload;
    private final boolean forceSimpleUpload;

    private TransferConfig(Builder builder) {
        sliceSizeForUpload = builder.sliceSizeForUpload;
        forceSimpleUpload = builder.forceSimpleUpload;
    }

    public static class Builder {
        private long sliceSizeForUpload = 1024 * 1024;
        private boolean forceSimpleUpload;

        public Builder setSliceSizeForUpload(long size) {
            this.sliceSizeForUpload = size;
            return this;
        }

        public Builder setForceSimpleUpload(boolean force) {
            this.forceSimpleUpload = force;
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig(this);
        }
    }
}

/* Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android, not served): only the members the app calls. No COS service is reachable here: an upload goes by HTTP PUT to the host that the service config names (a stand-in server, e.g. the backend's); without one, and for downloads, a transfer task fails with a CosXmlClientException. */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

/**
 * Once its result listener is set, the transfer runs on a worker thread (callers may be holding a lock
 * they wait on): COMPLETED and onSuccess with the result of {@link #run()}, or FAILED and onFail.
 */
public abstract class COSXMLTask {
    private final CosXmlRequest request;
    private volatile TransferState state = TransferState.WAITING;
    private volatile TransferStateListener stateListener;
    private volatile boolean canceled;

    protected COSXMLTask(CosXmlRequest request) {
        this.request = request;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
    }

    public void setTransferStateListener(TransferStateListener listener) {
        this.stateListener = listener;
    }

    public void setCosXmlResultListener(final CosXmlResultListener listener) {
        if (listener == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (canceled) return;
                CosXmlResult result = null;
                String failure = "COS service not available";
                try {
                    result = COSXMLTask.this.run();
                } catch (Exception e) {
                    failure = String.valueOf(e);
                }
                state = result != null ? TransferState.COMPLETED : TransferState.FAILED;
                TransferStateListener stateListener = COSXMLTask.this.stateListener;
                if (stateListener != null) stateListener.onStateChanged(state);
                if (result != null) listener.onSuccess(request, result);
                else listener.onFail(request, new CosXmlClientException(-1, failure), null);
            }
        }, "cos-stand-in").start();
    }

    /** The transfer itself; null when it cannot run. */
    protected CosXmlResult run() throws Exception {
        return null;
    }

    public TransferState getTaskState() {
        return state;
    }

    public boolean pauseSafely() {
        return false;
    }

    public void cancel() {
        canceled = true;
        state = TransferState.CANCELED;
    }
}

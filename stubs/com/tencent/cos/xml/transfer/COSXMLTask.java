/* Stand-in for the Tencent COS Android SDK (com.qcloud.cos:cos-android, not served): only the members the app calls. No COS service is reachable here: every transfer task fails with a CosXmlClientException. */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;

/**
 * A transfer that cannot run: once its result listener is set, it reports FAILED and calls onFail
 * from a worker thread (callers may be holding a lock they wait on).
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
                state = TransferState.FAILED;
                TransferStateListener stateListener = COSXMLTask.this.stateListener;
                if (stateListener != null) stateListener.onStateChanged(state);
                listener.onFail(request, new CosXmlClientException(-1, "COS service not available"), null);
            }
        }, "cos-stand-in").start();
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

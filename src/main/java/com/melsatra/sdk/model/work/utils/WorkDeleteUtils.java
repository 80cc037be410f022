package com.melsatra.sdk.model.work.utils;

import com.melsatra.sdk.model.IWork;
import com.melsatra.sdk.model.work.reference.WorkReferenceManager;

public class WorkDeleteUtils {

    /**
     * Delete reference
     */
    public static void delete(IWork work, final IWorkDeleteResultCallback callback) {
        // Termination is handed to the shared WorkReferenceManager instance; the completion
        // listener given here reports the result to the callback.
        WorkReferenceManager.getInstance().terminateReference(work, new WorkReferenceManager.ITerminateWorkReferenceResultListener() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onDeleteResult();
                }
            }
        });
    }

    public interface IWorkDeleteResultCallback {
        boolean onDeleteResult();
    }

}

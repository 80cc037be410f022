package com.melsatra.sdk.model.work.utils;

import com.melsatra.sdk.model.IWork;
import com.melsatra.sdk.model.work.reference.WorkReferenceManager;

public class WorkDeleteUtils {

    /**
     * Delete reference
     */
    public static void delete(IWork work, final IWorkDeleteResultCallback callback) {
        // Termination is handed to the shared WorkReferenceManager instance; the completion
        // listener given here takes no action.
        WorkReferenceManager.getInstance().terminateReference(work, new WorkReferenceManager.ITerminateWorkReferenceResultListener() {
            @Override
            public void onComplete() {
            }
        });
    }

    public interface IWorkDeleteResultCallback {
        boolean onDeleteResult();
    }

}

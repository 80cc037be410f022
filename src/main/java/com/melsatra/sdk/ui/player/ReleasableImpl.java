/*
 * Adapts a reference name and an optional task to IWorkReferenceReleasable, with a flag that
 * records whether release was requested.
 */
package com.melsatra.sdk.ui.player;

import com.melsatra.sdk.model.work.reference.IWorkReferenceReleasable;

public class ReleasableImpl implements IWorkReferenceReleasable {

    private boolean mIsReferenceReleased = false;
    private String mReferenceName = "";
    private Runnable mReleaseTask = null;

    public ReleasableImpl(String referenceName, Runnable releaseTask) {
        mReferenceName = referenceName;
        mReleaseTask = releaseTask;
    }

    @Override
    public String getReferenceFrom() {
        return mReferenceName;
    }

    @Override
    public void releaseReference() {
        // The flag is set before the task runs, and every call runs the task again.
        mIsReferenceReleased = true;

        if (mReleaseTask != null) {
            mReleaseTask.run();
        }
    }

    public boolean isReferenceReleased() {
        return mIsReferenceReleased;
    }

}

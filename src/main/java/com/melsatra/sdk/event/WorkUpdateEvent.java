/*
 * Event about an updated work item; unlike the camera events, its payload is filled in by setters
 * after construction.
 */
package com.melsatra.sdk.event;

import com.melsatra.sdk.model.IWork;

public class WorkUpdateEvent extends BaseEvent {
    private IWork mWork;
    private boolean mIsWorkInnerChanged;

    /**
     * The work stays null and the inner-change flag stays false until their setters are called.
     */
    public WorkUpdateEvent(int eventId) {
        super(eventId);
    }

    public void setWork(IWork work) {
        mWork = work;
    }

    public IWork getWork() {
        return mWork;
    }

    public void setIsWorkInnerChanged(boolean isWorkInnerChanged) {
        mIsWorkInnerChanged = isWorkInnerChanged;
    }

    public boolean isWorkInnerChanged() {
        return mIsWorkInnerChanged;
    }
}

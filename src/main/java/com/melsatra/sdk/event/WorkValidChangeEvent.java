/*
 * Event about a change in a work item's validity; the work is set after construction and is null
 * until then.
 */
package com.melsatra.sdk.event;

import com.melsatra.sdk.model.IWork;

public class WorkValidChangeEvent extends BaseEvent {
    private IWork mWork;

    public WorkValidChangeEvent(int eventId) {
        super(eventId);
    }

    public void setWork(IWork work) {
        mWork = work;
    }

    public IWork getWork() {
        return mWork;
    }
}

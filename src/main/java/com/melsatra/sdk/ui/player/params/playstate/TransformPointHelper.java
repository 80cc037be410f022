/*
 * Picks which PlayState in an ordered list covers a playback time and delegates the lookup to it.
 * Scans stop at the first state that starts after the requested time, so the list is expected
 * sorted by start time, and every state needs at least one point. Every method locks on the
 * helper, and the forced lookup falls back to the end of the last state that had already started.
 */
package com.melsatra.sdk.ui.player.params.playstate;

import java.util.ArrayList;
import java.util.List;

public class TransformPointHelper {

    private List<PlayState> mStateList = new ArrayList<>();

    /**
     * Copies the references into the helper's own list, so later changes to the caller's list have
     * no effect.
     */
    public synchronized void setStateList(List<PlayState> stateList) {
        clear();
        mStateList.addAll(stateList);
    }

    public synchronized void clear() {
        mStateList.clear();
    }

    public synchronized StatePoint getTransformPoint(long time) {
        int t = -1;

        // When ranges overlap, the later covering state wins. Example: for states [0..1000] and
        // [1500..2500] at time 1200, neither state matches, so t stays -1 and null is returned.
        for (int i = 0; i < mStateList.size(); i++) {
            if (time < mStateList.get(i).getPointList().get(0).getTime()) {
                break;
            }
            if (time <= mStateList.get(i).getPointList().get(mStateList.get(i).getPointList().size() - 1).getTime()) {
                t = i;
            }
        }

        if (t < 0) {
            return null;
        }

        return mStateList.get(t).getTransformPoint(time);
    }

    public synchronized StatePoint getTransformPointForced(long time) {
        StatePoint transformPoint = getTransformPoint(time);
        if (transformPoint != null) return transformPoint;
        return findLastAffectedStatePointInPlayStateList(time);
    }

    public synchronized StatePoint findLastAffectedStatePointInPlayStateList(long time) {
        // In the same example, the last started state is index 0 and min(1200, 1000) = 1000, so
        // the point at the end of that state is returned.
        long lastPointTime = findLastAffectedTimeInPlayStateList(time);
        return lastPointTime < 0 ? null : getTransformPoint(lastPointTime);
    }

    public synchronized long findLastAffectedTimeInPlayStateList(long time) {
        if (mStateList != null && mStateList.size() > 0) {
            int index = findLastAffectedPlayStateIndexInList(time);
            if (index < 0) {
                return -1;
            } else {
                PlayState playState = mStateList.get(index);
                int lastIndex = playState.getPointList().size() - 1;
                return Math.min(time, playState.getPointList().get(lastIndex).getTime());
            }
        }
        return -1;
    }

    public synchronized int findLastAffectedPlayStateIndexInList(long time) {
        if (mStateList != null && mStateList.size() > 0) {
            int lastIndex = -1;
            for (int i = 0; i < mStateList.size(); i++) {
                if (time < mStateList.get(i).getPointList().get(0).getTime()) {
                    break;
                } else {
                    lastIndex = i;
                }
            }
            return lastIndex;
        }
        return -1;
    }

}

/*
 * Tracks activities in two newest-first lists of frames, each a LimitSizeLinkedList built with 100
 * and wrapped for synchronized access. frameList gains a frame on every setCurrentActivity call,
 * so the same activity can appear many times. frameStack models the back stack: returning to an
 * activity already present drops the frames above it. Index 0 of each list is the current activity
 * and index 1 the one before; the getter pairs read these, and return null or an empty map when
 * the list is too short.
 */
package com.cydetec.pagetracks.appstate;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.cydetec.pagetracks.operator.TracksItemData;
import com.cydetec.pagetracks.utils.LimitSizeLinkedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TracksActivityStack {
    private List<TracksActivityFrame> frameList; //foreground activity list
    private List<TracksActivityFrame> frameStack; //true activity back stack

    public TracksActivityStack() {
        frameList = Collections.synchronizedList(new LimitSizeLinkedList<TracksActivityFrame>(100));
        frameStack = Collections.synchronizedList(new LimitSizeLinkedList<TracksActivityFrame>(100));
    }

    @NonNull
    public List<TracksActivityFrame> getFrameList() {
        return frameList;
    }

    // Activity 已在栈中时截取到该位置, 否则压入新的帧
    private void push(Activity activity, TracksActivityFrame frame) {
        boolean isNewActivity = true;
        int frameIndex = -1;
        if (!frameStack.isEmpty()) {
            for (TracksActivityFrame t : frameStack) {
                // Activities are compared by identity through the weak reference, so a frame whose
                // activity has been collected never matches.
                if (t.getActivity() == activity) {
                    frameIndex = frameStack.indexOf(t);
                    isNewActivity = false;
                    break;
                }
            }
            if (!isNewActivity) {
                // Clearing indexes 0 up to frameIndex removes the newer frames above the match and
                // leaves it on top. For example, with stack C,B,A and activity A at index 2, C and
                // B are removed and A moves to index 0. In this case the new frame is not
                // inserted.
                frameStack.subList(0, frameIndex).clear();
            }
        }
        frame.setActivity(activity);
        if (isNewActivity) {
            frameStack.add(0, frame);
        }
    }

    public void setCurrentActivity(Activity activity, int action) {
        TracksActivityFrame newFrame = new TracksActivityFrame();
        push(activity, newFrame);
        // frameList always receives the new frame, even when push reused an existing stack entry.
        frameList.add(0, newFrame);
    }

    public Activity getPreviousActivity() {
        if (frameList != null && frameList.size() > 1) {
            return frameList.get(1).getActivity();
        } else {
            return null;
        }
    }

    public Activity getCurrentActivity() {
        if (frameList != null && !frameList.isEmpty()) {
            return frameList.get(0).getActivity();
        } else {
            return null;
        }
    }

    public Activity getBeforeActivity() {
        if (frameStack != null && frameStack.size() > 1) {
            return frameStack.get(1).getActivity();
        } else {
            return null;
        }
    }

    public Activity getCurrentStackActivity() {
        if (frameStack != null && !frameStack.isEmpty()) {
            return frameStack.get(0).getActivity();
        } else {
            return null;
        }
    }

    @NonNull
    public List<TracksActivityFrame> getFrameStack() {
        return frameStack;
    }

    public HashMap<String, List<JsonObject>> getPreviousActivityCusParams() {
        if (frameList != null && frameList.size() > 1)
            return frameList.get(1).getFrameInfo();
        else return new HashMap<>();
    }

    @NonNull
    public HashMap<String, List<JsonObject>> getCurrentActivityCusParams() {
        if (frameList != null && !frameList.isEmpty())
            return frameList.get(0).getFrameInfo();
        else return new HashMap<>();
    }

    public HashMap<String, List<JsonObject>> getCurrentStackActivityCusParams() {
        if (frameStack != null && !frameStack.isEmpty())
            return frameStack.get(0).getFrameInfo();
        else return new HashMap<>();
    }

    public HashMap<String, List<JsonObject>> getBeforeActivityCusParams() {
        if (frameStack != null && frameStack.size() > 1)
            return frameStack.get(1).getFrameInfo();
        else return new HashMap<>();
    }

    public void updateCurrentActivityInfo(List<TracksItemData> dc, Activity activity) {
        List<TracksItemData> itemList = new ArrayList<>();
        TracksActivityFrame newFrame = new TracksActivityFrame();
        TracksActivityFrame newFrame4Stack = new TracksActivityFrame();

        // Both top frames are replaced with fresh frames built from the same data, which discards
        // the earlier map at that position. Nothing happens while frameList is empty.
        if (frameList.size() > 0) {
            frameList.set(0, newFrame.setTo(dc, activity));
            frameStack.set(0, newFrame4Stack.setTo(dc, activity));
        }
    }
}

/*
 * Shows the overlays from a FloatTextData list whose time window contains the time passed to
 * update, with one TextView per visible overlay inside this FrameLayout. Each update filters the
 * list, removes views whose data has left its window, restyles views still visible, and adds views
 * for newly visible data; mActiveDataMap links each shown data object to its view. Clicks on a
 * view go to the listener from setOnFloatTextClickListener, and setFloatTextClickEnable toggles
 * clickability of current and later views.
 */
package com.melsatra.sdk.ui.player.widget.text;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.sdk.log.Logger;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FloatTextView extends FrameLayout {

    private final static Logger sLogger = Logger.getLogger(FloatTextView.class);

    /**
     * Keys compare by identity because FloatTextData has no equals, so a copied data object gets
     * its own view.
     */
    private HashMap<FloatTextData, TextView> mActiveDataMap = new HashMap<>();
    private List<FloatTextData> mFloatTextDataList;
    private IOnFloatTextClickListener mOnFloatTextClickListener;

    private boolean mIsClickEnable;

    public FloatTextView(Context context) {
        super(context);
    }

    /**
     * Kept by reference and only read at the next update call.
     */
    public void setFloatTextData(List<FloatTextData> floatTextDataList) {
        mFloatTextDataList = floatTextDataList;
    }

    public void update(long time) {
        // With no list set, every overlay view and map entry is cleared.
        if (mFloatTextDataList == null) {
            removeAllViews();
            mActiveDataMap.clear();
            return;
        }

        List<FloatTextData> activeData = getActiveData(time);

        Iterator<Map.Entry<FloatTextData, TextView>> iterator = mActiveDataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<FloatTextData, TextView> entry = iterator.next();
            FloatTextData data = entry.getKey();
            TextView textView = entry.getValue();
            if (!activeData.contains(data)) {
                iterator.remove();
                removeView(textView);
            } else {
                // Taking matched data out of activeData leaves only data without a view, which the
                // loop below creates views for.
                activeData.remove(data);

                updateTextView(textView, data);
            }
        }

        for (final FloatTextData data : activeData) {
            TextView textView = new TextView(getContext());
            textView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a listener set after the view was made is still used.
                    IOnFloatTextClickListener listener = mOnFloatTextClickListener;
                    if (listener != null) {
                        listener.onFloatTextClick(data);
                    }
                }
            }));
            // Must come after setOnClickListener, which marks the view clickable, so that the
            // enable flag decides.
            textView.setClickable(mIsClickEnable);
            addView(textView);
            // Must follow addView, because the FrameLayout supplies the LayoutParams that
            // updateTextView casts and edits.
            updateTextView(textView, data);
            mActiveDataMap.put(data, textView);
        }
    }

    private List<FloatTextData> getActiveData(long time) {
        List<FloatTextData> activeData = new ArrayList<>();
        for (FloatTextData data : mFloatTextDataList) {
            // Both bounds are inclusive: with start 1000 and end 2000, times 1000 and 2000 show
            // the text while 2001 does not.
            if (data.getStartTime() <= time && data.getEndTime() >= time) {
                activeData.add(data);
            }
        }
        return activeData;
    }

    private void updateTextView(TextView textView, FloatTextData data) {
        textView.setText(data.getText());
        textView.setTextColor(data.getTextColor());
        // The size is taken as raw pixels, not scaled by screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.getTextSize());
        LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = data.getGravity();
        // Without a margin, whatever margins the view already had stay in place.
        if (data.getMargin() != null) {
            Rect margin = data.getMargin();
            layoutParams.topMargin = margin.top;
            layoutParams.bottomMargin = margin.bottom;
            layoutParams.leftMargin = margin.left;
            layoutParams.rightMargin = margin.right;
        }
        textView.setLayoutParams(layoutParams);

        if (data.getFont() != null) {
            textView.setTypeface(data.getFont().getTypeface());
        } else {
            textView.setTypeface(null);
        }
    }

    public void setFloatTextClickEnable(boolean enable) {
        mIsClickEnable = enable;
        for (TextView textView : mActiveDataMap.values()) {
            textView.setClickable(mIsClickEnable);
        }
    }

    public void setOnFloatTextClickListener(IOnFloatTextClickListener listener) {
        mOnFloatTextClickListener = listener;
    }

    public interface IOnFloatTextClickListener {
        void onFloatTextClick(FloatTextData data);
    }

}

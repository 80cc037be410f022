/*
 * Advances a WheelView fling by one step per timer run: the velocity becomes a scroll offset on
 * the view's total scroll, decays by 20 each step, and the fling ends once its magnitude is 20 or
 * less. Only mCurrentVelocityY persists between runs, and the position lives on the WheelView.
 */
package com.ke.crashly.uploadView.timer;

import com.ke.crashly.uploadView.view.WheelView;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.TimerTask;

/**
 * 惯性持续滑动的定时器
 */
public final class InertiaTimerTask extends TimerTask {

    private float mCurrentVelocityY;

    private final WheelView mWheelView;
    private final float mFirstVelocityY;

    public InertiaTimerTask(WheelView view, float velocityY) {
        this.mWheelView = view;
        this.mFirstVelocityY = velocityY;
        // Integer.MAX_VALUE marks that run has not yet read the starting velocity.
        this.mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        AppMethodBeat.i(28188);
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            if (Math.abs(mFirstVelocityY) > 2000F) {
                // Caps the starting speed, so 3500 becomes 2000 and -3500 becomes -2000.
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(2000);
            AppMethodBeat.o(28188);
            return;
        }
        // At 2000 the step is 20 px, and a positive velocity lowers the total scroll; from 2000
        // the fling moves 99 times before it stops.
        int dy = (int) (mCurrentVelocityY / 100F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            float top = -mWheelView.getInitPosition() * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            // Within a quarter item of an edge, that edge becomes the position before this step,
            // so any move past it is undone below.
            if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = mWheelView.getTotalScrollY() + dy;
            } else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = mWheelView.getTotalScrollY() + dy;
            }
            if (mWheelView.getTotalScrollY() <= top) {
                // The 40 decays to 20 below, so the next run stops the fling.
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }
        if (mCurrentVelocityY < 0.0F) {
            mCurrentVelocityY += 20F;
        } else {
            mCurrentVelocityY -= 20F;
        }
        mWheelView.getHandler().sendEmptyMessage(1000);
        AppMethodBeat.o(28188);
    }
}

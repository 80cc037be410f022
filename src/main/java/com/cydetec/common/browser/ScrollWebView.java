/*
 * Extends WebView to report scroll direction, scroll changes, reaching the top or bottom, and the
 * direction at finger release to one OnScrollListener. onScrollChanged records the latest
 * direction in shared state that onTouchEvent resets at each press and reads on release.
 * setOverScrollMode only logs known WebView provider failures.
 */
package com.cydetec.common.browser;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.cydetec.common.browser.util.Logger;

/**
 * 加了scroll listener的webview
 *
 */
public class ScrollWebView extends WebView {

    public interface OnScrollListener {
        void onScrollReleased(int via); //手指离开屏幕时回调。via 为最近一次的滑动方向，未滑动时为0
        void onReachBottom();
        void onReachTop();
        void onScrolled(int oldTop, int top, int via);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    private OnScrollListener mOnScrollListener;

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Failures whose message names a missing, unloadable or unredirectable WebView provider are
     * logged instead of thrown; any other failure, or one with an empty message, is rethrown.
     */
    @Override
    public void setOverScrollMode(int overScrollMode) {
        try {
            super.setOverScrollMode(overScrollMode);
        } catch (Throwable e) {
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)&&(message.contains("Failed to load WebView provider: No WebView installed")
                    || message.contains("android.content.res.Resources$NotFoundException:failed to redirect ResourcesImpl")
                    || message.contains("android.content.pm.PackageManager$NameNotFoundException")
                    || message.contains("java.lang.RuntimeException: Cannot load WebView"))){
                Logger.e("ScrollWebView", message);
            } else {
                throw e;
            }
        }
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    /**
     * Latest scroll direction: 0 until the content scrolls in the current gesture, then VIA_UP or
     * VIA_DOWN; reset at each ACTION_DOWN.
     */
    private int mOrientation;
    private final static int VIA_UP = 1;
    private final static int VIA_DOWN = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mOrientation = 0;
        }
        // isContentScrollable 是否有内容能滚动(内容没有填充满屏幕)
        // 未发生滑动且内容不可滚动时, 才将mOrientation置为 VIA_UP
        if (mOnScrollListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // A release after no scroll on content that cannot scroll is reported as VIA_UP rather
            // than 0.
            if (mOrientation == 0 && !isContentScrollable()) {
                mOrientation = VIA_UP;
            }
            mOnScrollListener.onScrollReleased(mOrientation);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener == null) return;
        int dy =  t-oldt;
        // A growing scroll offset gives VIA_DOWN and a shrinking one VIA_UP; a purely horizontal
        // change keeps the previous direction.
        if (dy > 0) {
            mOrientation = VIA_DOWN;

        } else if (dy < 0) {
            mOrientation = VIA_UP;
        }

        mOnScrollListener.onScrolled(oldt, t, mOrientation);

        // Bottom is reached when scaled content height is within one pixel of the viewport's lower
        // edge: content 1000 at scale 2 with height 800 and scrollY 1200 gives 0.
        boolean atBottom = Math.abs(getContentHeight()*getScale()-(getHeight()+getScrollY())) < 1;
        if (atBottom){
            mOnScrollListener.onReachBottom();

        } else if (getScrollY() == 0) {
            mOnScrollListener.onReachTop();
        }
    }

    /**
     * Scrollable only when scaled content exceeds the view height by more than 10 pixels: content
     * 500 at scale 2 in a 995-pixel view gives 5, so it is not.
     */
    public boolean isContentScrollable() {
        // 返回如果内容不能填满整个webview则不能滚动
        return getContentHeight()*getScale() - getHeight() > 10;
    }
}

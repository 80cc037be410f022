/*
 * A RelativeLayout container that switches between its own content children and overlay views for
 * a network error or a failed load, each inflated from a layout resource chosen by XML attributes
 * or a default. Children added from outside are collected as content, while overlays the class
 * inflates itself are tagged so addView skips them. Each public show method records the new state,
 * shows one overlay, hides the others and hides the content. The overlays are created lazily on
 * first show and only toggled in visibility afterwards, so the retry listener is wired either at
 * creation or later through setOnRetryClickListener.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydetec.common.vr.base.R;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

public class ProgressLayout extends RelativeLayout {

    private static final int loadingLayoutRes = R.layout.cl_progresslayout_loading;
    private static final int noContentLayoutRes = R.layout.cl_progresslayout_no_data;
    private static final int networkErrorLayoutRes = R.layout.cl_progresslayout_no_net;
    private static final int failedLayoutRes = R.layout.cl_progresslayout_load_failed;

    public static int STATE_LOADING = 1;
    public static int STATE_EMPTY = 2;
    public static int CONTENT = 3;
    public static int NETWORK_ERROR = 4;
    public static int FAILED = 5;

    private LayoutInflater inflater;

    private int loadingLayoutId;
    private int noContentLayoutId;
    private int failedLayoutId;
    private int networkErrorLayoutId;

    private View loadingView;
    private View emptyView;
    private View networkErrorView;
    private View failedView;

    /**
     * Children that passed the tag filter in addView; setContentVisibility toggles exactly this
     * list.
     */
    private List<View> contentViews = new ArrayList<>();

    /**
     * Starts as STATE_EMPTY even though nothing has been shown yet; getCurrentState reports this
     * value until a show method runs.
     */
    private int state = STATE_EMPTY;
    public OnClickListener retryClickListener;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor preview the inflater and layout ids are left unset.
        if (!isInEditMode()) {
            initAttributes(context, attrs, defStyleAttr);
        }

    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read without defStyleAttr, so only attributes written on the tag itself or in its style
        // are picked up.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressLayout);
        if (a == null) {
            return;
        }
        try {
            // Each id falls back to the matching built-in layout constant when the attribute is
            // absent.
            loadingLayoutId = a.getResourceId(R.styleable.ProgressLayout_loading_layout, loadingLayoutRes);
            noContentLayoutId = a.getResourceId(R.styleable.ProgressLayout_no_content_content, noContentLayoutRes);
            networkErrorLayoutId = a.getResourceId(R.styleable.ProgressLayout_network_error_content, networkErrorLayoutRes);
            failedLayoutId = a.getResourceId(R.styleable.ProgressLayout_failed_content, failedLayoutRes);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup throws.
            a.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The child is attached first, then classified, so overlays and content are laid out in
        // the same RelativeLayout.
        super.addView(child, index, params);
        // Any untagged child, or one whose tag matches none of the three overlay tags, counts as
        // content; the error and failed overlays both use the error tag and so are never hidden by
        // setContentVisibility.
        if (child.getTag() == null ||
                (!child.getTag().equals("ProgressLayout.loading_tag")
                        && !child.getTag().equals("ProgressLayout.no_tag")
                        && !child.getTag().equals("ProgressLayout.error_tag"))) {
            contentViews.add(child);
        }
    }


    public void showNetworkError() {
        state = NETWORK_ERROR;
        showNetworkErrorView();
        hideLoadingView();
        hideEmptyView();
        hideFailedView();
        setContentVisibility(false);
    }

    public void showFailed() {
        state = FAILED;
        showFailedView();
        hideLoadingView();
        hideEmptyView();
        hideNetworkErrorView();
        setContentVisibility(false);
    }

    public int getCurrentState() {
        return state;
    }

    /**
     * 显示网络错误状态
     */
    private void showNetworkErrorView() {
        if (networkErrorView == null) {
            // Inflated with this as root but not attached, which gives it RelativeLayout
            // parameters so the cast below succeeds and CENTER_IN_PARENT can be added.
            networkErrorView = inflater.inflate(networkErrorLayoutId, this, false);
            networkErrorView.setTag("ProgressLayout.error_tag");
            LayoutParams params = (LayoutParams) networkErrorView.getLayoutParams();
            params.addRule(CENTER_IN_PARENT);
            addView(networkErrorView, params);
            // Only a listener already set at creation is attached here; a later one is attached by
            // setOnRetryClickListener.
            if (retryClickListener != null)
                networkErrorView.setOnClickListener(DotOnclickListener.getDotOnclickListener(retryClickListener));
        } else {
            networkErrorView.setVisibility(VISIBLE);
        }
    }

    private void showFailedView() {
        if (failedView == null) {
            failedView = inflater.inflate(failedLayoutId, this, false);
            failedView.setTag("ProgressLayout.error_tag");
            LayoutParams params = (LayoutParams) failedView.getLayoutParams();
            params.addRule(CENTER_IN_PARENT);
            addView(failedView, params);
        } else {
            failedView.setVisibility(VISIBLE);
        }
    }

    private void hideLoadingView() {
        // The visibility check avoids calling setVisibility when the view is already GONE; a
        // never-inflated view is skipped.
        if (loadingView != null && loadingView.getVisibility() != GONE) {
            loadingView.setVisibility(GONE);
        }
    }

    private void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() != GONE) {
            emptyView.setVisibility(GONE);
        }
    }

    private void hideNetworkErrorView() {
        if (networkErrorView != null && networkErrorView.getVisibility() != GONE) {
            networkErrorView.setVisibility(GONE);
        }
    }

    private void hideFailedView() {
        if (failedView != null && failedView.getVisibility() != GONE) {
            failedView.setVisibility(GONE);
        }
    }

    private void setContentVisibility(boolean visible) {
        for (View view : contentViews) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean result;
        if (state == CONTENT) {
            // Scroll queries in the content state go to the first content child so an enclosing
            // pull-to-refresh can ask whether it can still scroll.
            result = contentViews.get(0).canScrollVertically(direction);
        } else
            result = super.canScrollVertically(direction);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        retryClickListener = listener;
        // If the overlay already exists, the new listener replaces the old one right away.
        if (networkErrorView != null)
            networkErrorView.setOnClickListener(DotOnclickListener.getDotOnclickListener(retryClickListener));
    }

}

/*
 * A full-screen dialog base that inflates a subclass-supplied layout as its content and offers
 * helpers for finding child views, wiring clicks, throttling repeated clicks and intercepting the
 * back key. The constructors run init(), which asks the subclass for its layout. Clicks routed to
 * onClick pass through canClick(), which shares the lastClickTime timestamp, before reaching the
 * overridable ignoreQuickClick hook.
 */
package com.renrevio.walletsdk.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.renrevio.walletsdk.R;

/**
 * 通用弹窗 Dialog 基础类
 *
 */
public abstract class BKJFWalletBaseDialog extends Dialog implements View.OnClickListener {

    /**
     * 最后点击的时间
     */
    private long lastClickTime = 0;
    /**
     * 根布局
     */
    private View mRootView;

    public BKJFWalletBaseDialog(@NonNull Context context) {
        super(context, R.style.bkjf_wallet_common_fullscreen_dialog);
        init();
    }

    /**
     * This runs from the superclass constructor, before subclass field initializers, so
     * getLayoutId() must not read subclass instance fields.
     */
    private void init() {
        mRootView = View.inflate(getContext(), getLayoutId(), null);
        setContentView(mRootView, setLayoutParams());
    }

    public BKJFWalletBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * 设置 dialog 的 LayoutParams
     */
    public ViewGroup.LayoutParams setLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 设置需要点击 OnClickListener
     *
     * @param listener 点击事件
     * @param viewIds  需要点击的 view RId
     */
    public void setOnClickListener(View.OnClickListener listener, int... viewIds) {
        // View ids with no match in the root view are skipped rather than failing, and a null
        // varargs array does nothing.
        if (viewIds != null) {
            for (int viewId : viewIds) {
                View view = get(viewId);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * 限制快速点击(快速点击将无法点击)
     *
     * @param id        view.getId()
     * @param currentId 当前最新点击的view
     */
    public void ignoreQuickClick(int id, View currentId) {

    }

    /**
     * 不允许快速点击
     */
    public boolean canClick() {
        // Accepts a click only if more than 1000 ms have passed since the last accepted one. For
        // example, with lastClickTime 3500, a click at 5000 gives 1500, so it returns true and
        // records 5000. A click at 5600 then gives 600 and returns false, and the timestamp is
        // left at 5000.
        long currentClickTime = System.currentTimeMillis();
        long value = currentClickTime - lastClickTime;
        if (value > 1000) {
            lastClickTime = currentClickTime;
            return true;
        }
        return false;
    }

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * The return type is inferred at the call site, so asking for the wrong view type fails with
     * ClassCastException in the caller. A missing id yields null.
     */
    public <T extends View> T get(@IdRes int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (canClick()) {
            ignoreQuickClick(id, v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The back-key hook runs first, and the event still goes to Dialog afterwards, so the
        // default back behaviour is kept unless cancelability prevents it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            userObjectBackControl();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 重写改方法，接管返回键事件
     */
    public void userObjectBackControl() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

/*
 * Hosts a JS-bridge WebView under a title bar with back, close and right-hand buttons. onCreate
 * reads the floating and openAnim flags, which then pick the layout, and onViewInflated finds the
 * views and calls applyStyle. Once a URL passes the domain check, a TitleBarCallback is handed to
 * jsBridge.a. Its methods set the title, toggle openAnim and replace the right-hand buttons built
 * by createButton. When openAnim is on, scroll releases from the ScrollWebView slide the bar out
 * or back in by animating its top margin.
 */
package com.cydetec.common.browser;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetec.common.browser.model.BrowserEvent;
import com.cydetec.common.browser.util.DrawableUtil;
import com.cydetec.common.browser.util.UrlWhitelistChecker;
import com.cydetec.common.browser.util.TitleBarImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题栏的 WebView
 */
public abstract class WithTitleBarWebViewFragment extends BaseJsBridgeWebViewFragment implements View.OnClickListener {

    protected LinearLayout titleBar; // 标题栏
    private View divider; // 底部横线
    /**
     * Defaults to false, so the divider stays hidden unless setShowDivider(true) is called before
     * applyStyle runs.
     */
    private boolean showDivider; // 是否显示底部横线 默认不显示
    protected TextView titleView; // 标题文字
    protected ImageView backButton; // 返回按钮
    protected ImageView closeButton; // 关闭按钮
    protected LinearLayout rightContainer; // 右侧按钮容器
    private Drawable backIcon; // 返回图标
    private Drawable closeIcon; // 关闭图标

    /**
     * Set in onCreate; besides choosing the layout, it makes applyStyle skip icon tinting and
     * background, and makes image buttons skip fixed sizing.
     */
    protected boolean floating; // 是否悬浮标题栏
    /**
     * Can also be switched at runtime by TitleBarCallback.openNaviAnimation.
     */
    protected boolean openAnim; // 是否打开滚动动画

    private int rightButtonSize; // 右侧按钮宽高

    private ValueAnimator animator; // 标题栏动画
    private ViewGroup.MarginLayoutParams titleBarParams; // 标题栏布局
    /**
     * Zero means not yet measured; handleScroll reads it lazily from the laid-out bar.
     */
    private int titleBarHeight; // 标题栏高度
    /**
     * Guards handleScroll so repeated states in the same direction do not restart the animation.
     */
    private boolean titleBarHidden; // 标题栏是否已隐藏

    /**
     * Zero is treated as no custom color, and every use checks for it first.
     */
    private int mTextColor;
    private int titleBarColor;
    private TitleBarListener titleBarListener;
    private TitleBarImageLoader imageLoader;

    /**
     * With no arguments, floating and openAnim both stay false.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            floating = getArguments().getBoolean("floating");
            openAnim = getArguments().getBoolean("openAnim");
        }
    }

    /**
     * Relies on floating already being read in onCreate, which runs before the view is inflated.
     */
    @Override protected int getLayoutId() {
        if (this.floating) return R.layout.lib_bwv_with_floating_titlebar_webview;
        else return R.layout.lib_bwv_with_titlebar_webview;
    }

    @Override protected void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        if (context != null) {
            // When context is null, the fragment's own resources and mActivity are used instead.
            rightButtonSize = context.getResources().getDimensionPixelSize(R.dimen.lib_cwb_right_button_size);
            backIcon = ContextCompat.getDrawable(context, R.drawable.icon_bwv_back_normal);
            closeIcon = ContextCompat.getDrawable(context, R.drawable.icon_bwv_close_normal);
        } else {
            rightButtonSize = getResources().getDimensionPixelSize(R.dimen.lib_cwb_right_button_size);
            backIcon = ContextCompat.getDrawable(mActivity, R.drawable.icon_bwv_back_normal);
            closeIcon = ContextCompat.getDrawable(mActivity, R.drawable.icon_bwv_close_normal);
        }
        titleBar = (LinearLayout) rootView.findViewById(R.id.title_bar);
        // The cast assumes the parent layout gives margin params; topMargin is what
        // animateTopMargin later changes.
        titleBarParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        divider = rootView.findViewById(R.id.divider_titlebar_bottom);
        titleView = (TextView) titleBar.findViewById(R.id.tv_title);
        rightContainer = (LinearLayout) titleBar.findViewById(R.id.right_container);
        ((ScrollWebView) webView).setOnScrollListener(new ScrollListenerAdapter());
        backButton = (ImageView) rootView.findViewById(R.id.btn_back);
        // Both buttons route through onClick, which tells them apart by view id.
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        closeButton = (ImageView) rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        applyStyle();
    }

    /**
     * In floating mode only the title text color is applied, so the layout's own icons and
     * background are kept.
     */
    public void applyStyle() {
        if (mTextColor != 0) {
            titleView.setTextColor(mTextColor);
            if (!floating) {
                DrawableUtil.tint(backIcon, mTextColor);
                backButton.setImageDrawable(backIcon);
                DrawableUtil.tint(closeIcon, mTextColor);
                closeButton.setImageDrawable(closeIcon);
            }
        }
        if (titleBarColor != 0 && !floating) {
            titleBar.setBackgroundColor(titleBarColor);
        }
        // The divider is visible only when it was requested and the bar is not floating; otherwise
        // it is GONE.
        if (showDivider && !floating)
            divider.setVisibility(View.VISIBLE);
        else
            divider.setVisibility(View.GONE);
    }

    @Override protected boolean isDomainCheckEnabled() {
        return true;
    }

    @Override protected void onUrlChanged() {
        super.onUrlChanged();
        // Falls back to the initial URL so the whitelist check has a URL to test.
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = getInitialUrl();
        }
        // 如果开启了域名检测，且域名不在白名单中，则不注册标题栏回调
        // 如果关闭了域名检测，则总是注册标题栏回调
        if (!isDomainCheckEnabled() || UrlWhitelistChecker.isWhitelisted(currentUrl)) {
            // Created once and reused on later URL changes; onDestroyView clears it, so a
            // recreated view gets a new one.
            if (titleBarListener == null) {
                titleBarListener = new TitleBarCallback();
            }
            if (jsBridge != null) {
                jsBridge.a(titleBarListener);
            }
        }
    }

    @Override protected void onPageLoadFinished(WebView view, String url, boolean canGoBack) {
        super.onPageLoadFinished(view, url, canGoBack);
        // Reveals the close button once the WebView has history; it is never hidden again here.
        if (closeButton.getVisibility() == View.GONE && view.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns this for chaining; the value only takes effect at the next applyStyle.
     */
    public WithTitleBarWebViewFragment setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        return this;
    }

    @Override protected void setToolbarVisibility(int visibility) {
        if (titleBar != null) {
            titleBar.setVisibility(visibility);
        }
    }

    /**
     * Picks a form in priority order: the caller's own view, then an image loaded from iconUrl if
     * an imageLoader is set, then an image from drawable, else a text button.
     */
    private View createButton(final BrowserEvent event) {
        View button;
        if (event.view != null) {
            button = event.view; // 外部定义的 View
        } else if (!TextUtils.isEmpty(event.iconUrl)) {
            ImageView imageButton = createImageButton();
            button = imageButton;
            if(imageLoader != null) {
                imageLoader.loadImage(mActivity, imageButton, event.iconUrl);
            }
        } else if (event.drawable != null) {
            ImageView imageButton = createImageButton();
            button = imageButton;
            imageButton.setImageDrawable(event.drawable);
        } else {
            TextView textButton = createTextButton();
            button = textButton;
            textButton.setText(event.name);
            // A positive size replaces the 14dp default; the one-argument setTextSize treats the
            // value as sp.
            if (event.textSize > 0) {
                textButton.setTextSize(event.textSize);
            }
            // A color string that fails to parse falls back to mTextColor when set; otherwise the
            // button keeps the color from createTextButton.
            if (event.textColor != null && !event.textColor.isEmpty()) {
                try {
                    textButton.setTextColor(Color.parseColor(event.textColor));
                } catch (IllegalArgumentException e) {
                    if (mTextColor != 0) {
                        textButton.setTextColor(mTextColor);
                    }
                }
            } else if (mTextColor != 0) {
                textButton.setTextColor(mTextColor);
            }
            if (event.bold) {
                textButton.setTypeface(textButton.getTypeface(), Typeface.BOLD);
            }
            // Only text buttons get an explicit right margin.
            if (event.rightMargin != 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = event.rightMargin;
                textButton.setLayoutParams(lp);
            }
        }
        // The business callback runs first; the event then goes to onTitleButtonClick only when it
        // has an eventName, so both can fire on one click.
        button.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (event.callback != null) { // 业务方回调
                    event.callback.run();
                }
                if (!TextUtils.isEmpty(event.eventName)) {  // 发到容器的按钮点击事件
                    onTitleButtonClick(event);
                }
            }
        }));
        return button;
    }

    private TextView createTextButton() {
        final TextView textButton = new TextView(mActivity);
        // The default is 14dp; white is applied only when no custom text color is set.
        textButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        if (mTextColor != 0) {
            titleView.setTextColor(mTextColor);
        } else {
            textButton.setTextColor(Color.WHITE);
        }
        return textButton;
    }

    private ImageView createImageButton() {
        final ImageView imageButton = new ImageView(mActivity);
        // Floating image buttons get no fixed size and keep whatever params the container assigns.
        if (!floating) {
            imageButton.setLayoutParams(new LinearLayout.LayoutParams(rightButtonSize, rightButtonSize));
        }
        return imageButton;
    }

    /**
     * 标题栏按钮点击回调
     *
     * @param event 事件信息
     */
    protected abstract void onTitleButtonClick(BrowserEvent event);

    /**
     * Back goes through goBack; close finishes the host activity.
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            goBack();
        } else if (v.getId() == R.id.btn_close) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    private void animateTopMargin(float... values) {
        // Cancels any running animation first so two animators never write topMargin at the same
        // time.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(values);
        // For example, hiding a 120px bar animates topMargin from 0 to -120 over 300 ms.
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float topMargin = (Float) animation.getAnimatedValue();
                // The float is truncated to whole pixels before the re-layout.
                titleBarParams.topMargin = (int) topMargin;
                titleBar.requestLayout();
            }
        });
        animator.start();
    }

    @Override public void onDestroyView() {
        titleBarListener = null;
        // Cancels the animation before teardown so updates stop touching the bar.
        if (animator != null) animator.cancel();
        super.onDestroyView();
    }

    /**
     * 删除所有 rightbutton
     *
     * @param local true - 删除本地按钮 ；false - 删除容器下发的按钮
     */
    public void clearRightButtons(boolean local) {
        // Matches are collected first and removed afterwards, because removing inside the index
        // loop would shift the children and skip one.
        List<View> removedView = new ArrayList<>();
        for (int i = 0; i < rightContainer.getChildCount(); i++) {
            View view = rightContainer.getChildAt(i);
            // A non-null tag marks a local button; createButton sets no such tag, so its buttons
            // count as container buttons.
            Object localViewFlag = view.getTag(R.string.lib_cwb_local_button);
            if (localViewFlag != null && local) {
                removedView.add(view);
            } else if (localViewFlag == null && !local) {
                removedView.add(view);
            }
        }

        for (int i = 0; i < removedView.size(); i++) {
            rightContainer.removeView(removedView.get(i));
        }
    }

    public void handleScroll(int state) {
        // The bar may still measure 0 if it has not been laid out yet; in that case it is read
        // again on the next call.
        if (titleBarHeight == 0) {
            titleBarHeight = titleBar.getHeight();
        }
        // -1 隐藏标题栏，1 显示标题栏
        if (!titleBarHidden && state == -1) {
            titleBarHidden = true;
            animateTopMargin(titleBarParams.topMargin, -titleBarHeight);
        } else if (titleBarHidden && state == 1){
            titleBarHidden = false;
            animateTopMargin(titleBarParams.topMargin, 0);
        }
    }

    private class TitleBarCallback implements TitleBarListener {

        @Override
        public void openNaviAnimation(String anim) {
            // Only the exact string "1" enables the animation; anything else, including null,
            // disables it.
            openAnim = "1".equals(anim);
        }

        @Override
        public void setTitle(String title) {
            // An empty title hides the title view; a non-empty one is made visible only when the
            // bar is not floating.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                if (!floating) titleView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void setRightButtons(List<BrowserEvent> buttons) {
            // A null or empty list just removes the container buttons.
            if (buttons == null || buttons.size() == 0) {
                clearRightButtons(false);
            } else {
                addRightButtons(buttons);
            }
        }

        @Override
        public void addRightButtons(List<BrowserEvent> buttons) {
            // Replaces rather than appends: earlier container buttons are removed first, local
            // buttons are kept, and null entries are skipped.
            clearRightButtons(false);
            if (buttons == null || buttons.size() == 0) {
                return;
            }

            for (BrowserEvent event : buttons) {
                if (event == null) {
                    continue;
                }
                View button = createButton(event);
                rightContainer.addView(button);
            }
        }
    }

    private class ScrollListenerAdapter implements ScrollWebView.OnScrollListener {

        @Override
        public void onReachTop() {

        }

        @Override
        public void onReachBottom() {

        }

        @Override
        public void onScrolled(int dx, int dy, int newScrollY) {

        }

        @Override
        public void onScrollReleased(int scrollState) {
            // Releases are ignored unless openAnim is set; scrollState is passed straight on as
            // handleScroll's state.
            if (!openAnim) return;
            handleScroll(scrollState);
        }
    }
}

/*
 * Builds and shows a full-screen confirmation dialog from one inflated layout, with a centred
 * container holding a title, body text or a list of text rows (optionally with a tappable phone
 * number), an image, and either one button or a left/right pair. Callers get a shared instance per
 * Activity from getInstance, configure it through chained with/set methods and then call show(),
 * which sizes the container. dismiss() hides the parts through reset() and clears the shared
 * instance, so the next getInstance builds a fresh dialog. Title, body and list setters also
 * adjust the title size and container padding.
 */
package com.renrevio.walletsdk.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.renrevio.walletsdk.R;
import com.renrevio.walletsdk.common.info.BKJFWalletAppInfo;
import com.renrevio.walletsdk.common.utils.BKWalletStringUtils;

import java.util.List;

/**
 * 通用 Dialog 弹窗
 *
 */
public class BKJFWalletCommonDialogBuilder extends Dialog {

    private LinearLayout mContainerLl;
    private TextView mContentTv;
    private TextView mTitleTv;
    private View mDialogView;
    private LinearLayout mMultiCompileBtnLl;
    private ImageView mPictureIv;
    private TextView mLeftCompileBtnTv;
    private TextView mRightCompileBtnTv;
    private TextView mSingleCompileBtnTv;
    private LinearLayout mMultiContentContainerLL;
    private LinearLayout mContentContainerLl;
    private RelativeLayout mRootRl;
    private View mVLineView;
    private CancelClick mCancelClick;
    /**
     * Shared dialog. It is replaced whenever a different Activity is requested and cleared by
     * reset().
     */
    private static BKJFWalletCommonDialogBuilder instance;
    /**
     * 默认宽度
     */
    private int defaultWidthPercent = 600;
    private int mWidthPercent = -1;
    private Activity activity;
    /**
     * Decides whether a tap on the root layout cancels the dialog. Both isCancelable and
     * isCancelableOnTouchOutside write this field.
     */
    private boolean isCancelable = true;
    private PhoneClick mPhoneClick;

    /**
     * Double-checked creation: a second call with the same Activity returns the existing dialog
     * and its current settings, while a different Activity, or a null instance after dismiss,
     * creates a new one. The activity field is set here only, so the methods that read resources
     * through activity expect a dialog obtained this way.
     */
    public static BKJFWalletCommonDialogBuilder getInstance(Activity dialog) {
        if (instance == null || !instance.activity.equals(dialog)) {
            synchronized (BKJFWalletCommonDialogBuilder.class) {
                if (instance == null || !instance.activity.equals(dialog)) {
                    instance = new BKJFWalletCommonDialogBuilder(dialog, R.style.bkjf_wallet_common_fullscreen_dialog);
                    instance.activity = dialog;
                }
            }
        }
        return instance;


    }

    /**
     * 重置宽度
     */

    private void getWidth() {
        // Runs after show(), once the container exists in the window. The cast relies on the
        // container's parent supplying margin-capable layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mContainerLl.getLayoutParams();
        if (mWidthPercent > 0) {
            int width = (int) BKJFWalletAppInfo.getInstance().getX(mWidthPercent);
            layoutParams.width = width;
        } else {
            int width = (int) BKJFWalletAppInfo.getInstance().getX(defaultWidthPercent);
            layoutParams.width = width;
        }

        mContainerLl.setLayoutParams(layoutParams);
    }

    /**
     * 根据字符拼装隐藏或显示
     */
    private void toggleView(View view, CharSequence charSequence) {
        // Null or empty text hides the view.
        if (!TextUtils.isEmpty(charSequence)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    @Override
    public void dismiss() {
        // Resetting after the real dismiss hides the optional parts and drops the shared instance,
        // so a reused reference is no longer the one getInstance hands out.
        super.dismiss();
        reset();
    }

    public LinearLayout getmContentContainerLl() {
        return mContentContainerLl;
    }

    public TextView getmContentTv() {
        return mContentTv;
    }

    public TextView getmLeftCompileBtnTv() {
        return mLeftCompileBtnTv;
    }

    public LinearLayout getmMultiCompileBtnLl() {
        return mMultiCompileBtnLl;
    }

    public LinearLayout getmMultiContentContainerLL() {
        return mMultiContentContainerLL;
    }

    public TextView getmRightCompileBtnTv() {
        return mRightCompileBtnTv;
    }

    public TextView getmSingleCompileBtnTv() {
        return mSingleCompileBtnTv;
    }

    public TextView getmTitleTv() {
        return mTitleTv;
    }

    public BKJFWalletCommonDialogBuilder(@NonNull Context context) {
        super(context);
        init(context);

    }

    public BKJFWalletCommonDialogBuilder(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * The inflated layout is set as the whole content view, and every field used by the builder
     * methods is looked up here once.
     */
    public void init(Context context) {
        mDialogView = View.inflate(context, R.layout.bkjf_wallet_common_dialog, null);
        mRootRl = (RelativeLayout) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_root_rl);
        mContainerLl = (LinearLayout) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_container_ll);
        mContentContainerLl = (LinearLayout) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_content_container_ll);
        mTitleTv = (TextView) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_content_title_tv);
        mContentTv = (TextView) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_content_tv);
        mMultiContentContainerLL = (LinearLayout) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_multiline_content_container_ll);
        mMultiCompileBtnLl = (LinearLayout) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_multi_btn_ll);
        mLeftCompileBtnTv = (TextView) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_left_compile_btn_tv);
        mVLineView = (View) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_l_line);
        mRightCompileBtnTv = (TextView) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_right_compile_btn_tv);
        mSingleCompileBtnTv = (TextView) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_single_compile_btn_tv);
        mPictureIv = (ImageView) mDialogView.findViewById(R.id.bkjf_wallet_common_dialog_image_iv);
        setContentView(mDialogView);
        mRootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cancelable root tap notifies the optional CancelClick first and then
                // dismisses, which also resets the dialog.
                if (isCancelable) {
                    if (mCancelClick != null) {
                        mCancelClick.cancelDialog();
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * 设置是否能够取消Dialog
     */
    public BKJFWalletCommonDialogBuilder isCancelable(boolean cancelable) {
        // One flag controls the back key, Dialog's outside-touch setting and the root tap, because
        // the call below also writes isCancelable.
        this.isCancelable = cancelable;
        setCancelable(cancelable);
        isCancelableOnTouchOutside(cancelable);
        return this;
    }


    /**
     * 设置是否能够触摸外部关闭
     */
    public BKJFWalletCommonDialogBuilder isCancelableOnTouchOutside(boolean isOutside) {
        // This writes the same field as isCancelable, so the last call wins. For example,
        // isCancelable(false) followed by isCancelableOnTouchOutside(true) leaves the back key
        // disabled but lets root taps dismiss.
        this.isCancelable = isOutside;
        setCanceledOnTouchOutside(isOutside);
        return this;
    }

    /**
     * 右下只显示一个按钮
     */
    public BKJFWalletCommonDialogBuilder isShowConfirmBtnOnly(boolean isOnly) {
        // Passing false changes nothing. It does not re-show the left button or the divider.
        if (isOnly) {
            mLeftCompileBtnTv.setVisibility(View.GONE);
            mVLineView.setVisibility(View.GONE);
        }
        return this;
    }


    public BKJFWalletCommonDialogBuilder setLeftCompileBtnTextColor(@ColorRes int resId) {
        mLeftCompileBtnTv.setTextColor(activity.getResources().getColor(resId));
        return this;
    }

    public BKJFWalletCommonDialogBuilder setImageResource(@DrawableRes int resId) {
        mPictureIv.setVisibility(View.VISIBLE);
        mPictureIv.setImageResource(resId);
        return this;
    }


    public BKJFWalletCommonDialogBuilder setRightCompileBtnTextColor(@ColorRes int resId) {
        mRightCompileBtnTv.setTextColor(activity.getResources().getColor(resId));
        return this;
    }

    /**
     * 设置内容行间距
     */
    public BKJFWalletCommonDialogBuilder setContentTextLineSpacing(float add, float mult) {
        mContentTv.setLineSpacing(add, mult);
        return this;
    }

    public BKJFWalletCommonDialogBuilder setTitleTextSize(float size) {
        // The size is taken as raw pixels, not sp.
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Making the window fill the screen lets the root layout receive taps anywhere outside the
        // container.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
        // The width is applied on every show, after the window is attached.
        getWidth();

    }

    /**
     * 重置内部控件
     */
    public void reset() {
        // Hides the title, text, buttons and list, and removes list rows so a reused dialog does
        // not accumulate them. Text and listeners stay on the views. Nulling the shared instance
        // forces getInstance to build a new dialog next time.
        mTitleTv.setVisibility(View.GONE);
        mContentTv.setVisibility(View.GONE);
        mMultiCompileBtnLl.setVisibility(View.GONE);
        mLeftCompileBtnTv.setVisibility(View.GONE);
        mRightCompileBtnTv.setVisibility(View.GONE);
        mSingleCompileBtnTv.setVisibility(View.GONE);

        mMultiContentContainerLL.setVisibility(View.GONE);
        mMultiContentContainerLL.removeAllViews();
        instance = null;
    }

    /**
     * 设置内容文字
     */
    public BKJFWalletCommonDialogBuilder withContentText(CharSequence text) {
        // Showing body text also sets the title to the x36 dimension in pixels and pads the
        // content area with x64 top and x58 bottom. Null or empty text only hides the body.
        if (!TextUtils.isEmpty(text)) {
            mContentTv.setVisibility(View.VISIBLE);
            mContentTv.setText(text);
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x36));
            mContentContainerLl.setPadding(0, (int) activity.getResources().getDimension(R.dimen.x64), 0, (int) activity.getResources().getDimension(R.dimen.x58));
        } else {
            mContentTv.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 设置可点击的内容文字
     */
    public BKJFWalletCommonDialogBuilder withContentTextClickable(SpannableString text) {
        // The transparent highlight hides the tap flash on spans, and LinkMovementMethod is what
        // lets clickable spans in the text receive taps.
        if (!TextUtils.isEmpty(text)) {
            mContentTv.setVisibility(View.VISIBLE);
            mContentTv.setHighlightColor(Color.TRANSPARENT);
            mContentTv.setText(text);
            mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x36));
            mContentContainerLl.setPadding(0, (int) activity.getResources().getDimension(R.dimen.x64), 0, (int) activity.getResources().getDimension(R.dimen.x58));
        } else {
            mContentTv.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 设置标题文字
     */
    public BKJFWalletCommonDialogBuilder withTitleText(CharSequence text) {
        // A non-empty title schedules a padding change based on its rendered line count, and that
        // change applies at the first draw.
        if (!TextUtils.isEmpty(text)) {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(text);
            setContentStyle();
        } else {
            mTitleTv.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 修改下面的容器的间距
     */
    public void setContentStyle() {
        // Line count is only known after layout, so the padding is chosen in a one-shot pre-draw
        // listener. Because it runs at draw time, it overrides padding set earlier by the body or
        // list setters, whatever order they were called in. Returning false skips that frame so
        // the next pass uses the new padding.
        mTitleTv
                .getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        setContentContainerPadding(mTitleTv.getLineCount());
                        mTitleTv.
                                getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
    }


    /**
     * 修改 content 内部边距
     */
    public void setContentContainerPadding(int viewLineCount) {
        // These values are raw pixels rather than dimension resources. A title of zero or one line
        // gets 82 top and 82 bottom, and two or more lines get 56 top and 50 bottom.
        if (viewLineCount <= 1) {
            mContentContainerLl.setPadding(0, 82, 0, 82);
        } else {
            mContentContainerLl.setPadding(0, 56, 0, 50);
        }
    }

    /**
     * 左按钮 Title
     */
    public BKJFWalletCommonDialogBuilder withLeftCompileBtnText(CharSequence text) {
        // The two-button bar follows this text alone, so an empty left text hides the bar even if
        // a right text was set earlier. Non-empty text hides the single button.
        toggleView(mMultiCompileBtnLl, text);
        if (!TextUtils.isEmpty(text)) {
            mLeftCompileBtnTv.setText(text);
            mSingleCompileBtnTv.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 右按钮 Title
     */
    public BKJFWalletCommonDialogBuilder withRightCompileBtnText(CharSequence text) {
        // Same rule as the left button: empty text hides the whole two-button bar.
        toggleView(mMultiCompileBtnLl, text);
        if (!TextUtils.isEmpty(text)) {
            mRightCompileBtnTv.setText(text);
            mSingleCompileBtnTv.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 单按钮 Title
     */
    public BKJFWalletCommonDialogBuilder withSingleCompileBtnText(CharSequence text) {

        // The single button and the two-button bar exclude each other, so whichever text setter
        // runs last decides which one is shown.
        if (!TextUtils.isEmpty(text)) {
            mSingleCompileBtnTv.setVisibility(View.VISIBLE);
            mSingleCompileBtnTv.setText(text);
            mMultiCompileBtnLl.setVisibility(View.GONE);
        } else {
            mSingleCompileBtnTv.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 按钮左侧按钮 listener
     */
    public BKJFWalletCommonDialogBuilder setLeftCompileBtnClick(View.OnClickListener listener) {
        mLeftCompileBtnTv.setOnClickListener(listener);
        return this;
    }

    /**
     * 按钮右侧按钮 listener
     */
    public BKJFWalletCommonDialogBuilder setRightCompileBtnClick(View.OnClickListener listener) {
        mRightCompileBtnTv.setOnClickListener(listener);
        return this;
    }

    /**
     * 单按钮 listener
     */
    public BKJFWalletCommonDialogBuilder setSingleCompileBtnClick(View.OnClickListener listener) {
        mSingleCompileBtnTv.setOnClickListener(listener);
        return this;
    }


    /**
     * 添加多组内容显示
     */
    public BKJFWalletCommonDialogBuilder withMultiLineContentContainers(List<String> views) {
        // Clears any earlier rows first, whereas withMutiplyContainers appends to what is already
        // there.
        if (mMultiContentContainerLL.getChildCount() > 0) {
            mMultiContentContainerLL.removeAllViews();
        }
        return withMutiplyContainers(views);
    }


    /**
     * set list of content item
     */
    public BKJFWalletCommonDialogBuilder withMutiplyContainers(List<String> views) {
        // A null list does nothing. An empty list still shows the container and applies title size
        // and padding, but adds no rows. Empty strings in the list are skipped by the single-row
        // method.
        if (views != null) {
            mMultiContentContainerLL.setVisibility(View.VISIBLE);
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x36));
            mContentContainerLl.setPadding(0, (int) activity.getResources().getDimension(R.dimen.x64), 0, (int) activity.getResources().getDimension(R.dimen.x58));
            for (String c : views) {
                withMutiplyContainer(c);
            }
        }
        return this;
    }

    /**
     * 单条内容显示
     */
    public BKJFWalletCommonDialogBuilder withMutiplyContainer(String content) {
        if (!TextUtils.isEmpty(content)) {
            mMultiContentContainerLL.setVisibility(View.VISIBLE);
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x36));
            mContentContainerLl.setPadding(0, (int) activity.getResources().getDimension(R.dimen.x64), 0, (int) activity.getResources().getDimension(R.dimen.x58));
            // Each row is inflated from its own layout. It is added with LinearLayout params
            // before its params are read back, so the later cast works. The container's side and
            // top margins are reapplied on every row, and each row gets an x16 top margin.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bkjf_wallet_common_dialog_container_singleitem, null);
            TextView tv = (TextView) view.findViewById(R.id.bkjf_wallet_common_dialog_multiline_content_container_tv);
            mMultiContentContainerLL.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText(content);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMultiContentContainerLL.getLayoutParams();
            layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.x48), (int) activity.getResources().getDimension(R.dimen.x10), (int) activity.getResources().getDimension(R.dimen.x48), 0);
            mMultiContentContainerLL.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, (int) activity.getResources().getDimension(R.dimen.x16), 0, 0);
            view.setLayoutParams(params);
        }
        return this;
    }


    /**
     * 单条内容显示(含电话一些特殊)
     */
    public BKJFWalletCommonDialogBuilder withMutiplyContainer(String content, String containPhone) {
        // Both strings must be non-empty. The phone string is appended to the content and is also
        // kept as the row's tag, which the click handler reads back.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(containPhone)) {
            mMultiContentContainerLL.setVisibility(View.VISIBLE);
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x36));
            mContentContainerLl.setPadding(0, (int) activity.getResources().getDimension(R.dimen.x64), 0, (int) activity.getResources().getDimension(R.dimen.x58));
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bkjf_wallet_common_dialog_container_singleitem, null);
            TextView tv = (TextView) view.findViewById(R.id.bkjf_wallet_common_dialog_multiline_content_container_tv);
            tv.setTag(containPhone);
            mMultiContentContainerLL.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMultiContentContainerLL.getLayoutParams();
            layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.x48), (int) activity.getResources().getDimension(R.dimen.x10), (int) activity.getResources().getDimension(R.dimen.x48), 0);
            mMultiContentContainerLL.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, (int) activity.getResources().getDimension(R.dimen.x16), 0, 0);
            view.setLayoutParams(params);
            // The displayed text is content + phone, and the phone part is passed to
            // matcherSearchTitle together with a colour for highlighting.
            SpannableString stringBuilder = BKWalletStringUtils.matcherSearchTitle(getContext().getResources().getColor(R.color.wallet_color_3072F6), content + containPhone, containPhone);
            tv.setText(stringBuilder);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap informs the optional PhoneClick first and then opens the dialer with a
                    // tel: URI. ACTION_DIAL fills in the number without placing the call.
                    if (view.getTag() != null) {
                        String tel = (String) view.getTag();
                        if (!TextUtils.isEmpty(tel)) {
                            if (mPhoneClick != null) {
                                mPhoneClick.phoneClick(view, tel);
                            }
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                            activity.startActivity(intent);
                        }
                    }

                }
            });
        }
        return this;
    }


    /**
     * This returns void, so unlike the with/set builder methods it cannot be chained.
     */
    public void setPhoneClickListener(PhoneClick mPhoneClick) {
        this.mPhoneClick = mPhoneClick;
    }

    public void setCancelClick(CancelClick mCancelClick) {
        this.mCancelClick = mCancelClick;
    }


    /**
     * Called only from a cancelable root tap, not when the back key or code dismisses the dialog.
     */
    public interface CancelClick {
        void cancelDialog();
    }

    /**
     * Receives the tapped row and its phone string before the dialer is launched.
     */
    public interface PhoneClick {
        void phoneClick(View view, String phone);
    }
}

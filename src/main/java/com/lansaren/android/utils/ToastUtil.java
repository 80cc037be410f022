/*
 * Shows toasts from any thread. The text helpers funnel through showToastSafely, which posts to
 * the main looper when needed, into showToastNow, which cancels the toast held in currentToast and
 * replaces it. The layout-based helpers re-post themselves to the main thread the same way, but
 * each call builds its own Toast from RsBase.application and never stores it, so cancelToast
 * cannot reach those toasts. Resource toasts resolve and optionally format their text before
 * joining the text path.
 */
package com.lansaren.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.lansaren.android.base.R;
import com.lansaren.android.base.RsBase;

public class ToastUtil {
    /**
     * Set only by showToastNow, so it tracks the last plain text toast; it is null until the first
     * one is shown.
     */
    public static Toast currentToast;

    /**
     * Calls showToastNow on the caller's thread with no main-looper check; showToastSafely posts
     * back to this overload once it is on the main thread.
     */
    public static void showToast(CharSequence text, int duration) {
        showToastNow(text, duration);
    }

    public static void cancelToast() {
        Toast toast = currentToast;
        if (toast != null) {
            toast.cancel();
        }
    }

    public static void showDialogToast(String text) {
        showLayoutTextToast(R.layout.layout_dialog_toast, R.id.tv_toast, text);
    }

    public static void showShortMessage(String msg) {
        showMessage(msg, Toast.LENGTH_SHORT);
    }


    public static void showMessage(String msg, int duration) {
        // Off the main thread the call re-posts itself with the same arguments and returns, so the
        // body below runs only on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showMessage(msg, duration));
            return;
        }
        final Toast toast = new Toast(RsBase.application);
        // The inflated layout must contain a TextView with id tvMsg, which receives the message
        // before the layout becomes the toast's view.
        View layout = View.inflate(RsBase.application, R.layout.base_layout_toast_common, null);
        ((TextView) layout.findViewById(R.id.tvMsg)).setText(msg);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * 客户自定义toast布局
     *
     * @param layout 修改后的布局 layout
     */
    public static void showLayoutToast(@LayoutRes int layout) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showLayoutToast(layout));
            return;
        }
        final Toast toast = new Toast(RsBase.application);
        View layoutView = View.inflate(RsBase.application, layout, null);
        toast.setView(layoutView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * 客户自定义toast布局
     *
     * @param layout     修改后的布局 layout
     * @param textViewId 布局中默认展示 str
     * @param message    布局中自定义展示 str
     */
    public static void showLayoutTextToast(@LayoutRes int layout, int textViewId, String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showLayoutTextToast(layout, textViewId, message));
            return;
        }
        final Toast toast = new Toast(RsBase.application);
        View layoutView = View.inflate(RsBase.application, layout, null);
        // textViewId must name a TextView inside the inflated layout; otherwise findViewById gives
        // null and setText throws.
        TextView textView = layoutView.findViewById(textViewId);
        textView.setText(message);
        toast.setView(layoutView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLongToast(CharSequence text) {
        showToastSafely(text, Toast.LENGTH_LONG);
    }

    public static void showToastSafely(final CharSequence text, final int duration) {
        // On the main thread the toast shows at once; elsewhere showToast is posted to the main
        // looper, which leads back into showToastNow.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastNow(text, duration);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(text, duration);
                }
            });
        }
    }

    /**
     * @param resId    资源ID
     * @param duration {@link Toast#LENGTH_SHORT} 或者 {@link Toast#LENGTH_LONG}
     * @param formatArgs 格式化参数
     */
    public static void showFormattedToast(@StringRes int resId, final int duration, Object ... formatArgs) {
        CharSequence text;
        try {
            text = RsBase.application.getResources().getText(resId);
            // Formatting runs only when arguments are given: "%d files" with argument 3 becomes "3
            // files". With no arguments the resource text passes through unchanged, spans
            // included.
            if (formatArgs != null && formatArgs.length > 0) {
                text = String.format(text.toString(), formatArgs);
            }
            showToastSafely(text, duration);
        } catch (Exception e) {
            // Any failure, such as a missing resource or a format mismatch, falls back to showing
            // the numeric resource ID as the text.
            showToastSafely(String.valueOf(resId), duration);
        }
    }

    public static void showResToast(@StringRes int resId) {
        // No format arguments are passed, so the resource text is shown as it is.
        showFormattedToast(resId, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(CharSequence text) {
        showToastSafely(text, Toast.LENGTH_SHORT);
    }

    public static void showToastNow(final CharSequence text, final int duration) {
        // Null text returns before cancelling, so an earlier toast stays on screen.
        if (text == null) {
            return;
        }
        // Cancelling before replacing means this path keeps at most one tracked toast showing at a
        // time.
        cancelToast();
        currentToast = Toast.makeText(RsBase.application, text, duration);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.show();
    }

    public static void show(CharSequence text) {
        showShortToast(text);
    }

    public static void showShort(CharSequence text) {
        showShortToast(text);
    }

    public static void showLong(CharSequence text) {
        showLongToast(text);
    }

    public static void showToast(CharSequence text) {
        showShortToast(text);
    }

    public static void showError(CharSequence text) {
        showShortToast(text);
    }

    public static void showSuccess(CharSequence text) {
        showShortToast(text);
    }

    public static void makeToast(@StringRes int resId) {
        showResToast(resId);
    }
}

/*
 * Builds a fixed-size loading dialog from a layout that holds a message text view. The Builder
 * collects the message and cancel settings; build inflates the layout, applies the message, sets
 * the content, and only then resizes it and applies the cancel flags.
 */
package com.lansaren.dimensionplus.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lansaren.android.utils.DisplayUtil;
import com.lansaren.android.utils.StringUtil;
import com.lansaren.dimensionplus.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        public Context context;
        public String message;
        /**
         * Defaults: the back key cancels the dialog, while touching outside it does not.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = false;

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog build() {
            // instantiate the dialog with the custom Theme
            @SuppressLint("InflateParams")
            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, null);
            LoadingDialog dialog = new LoadingDialog(context, R.style.AlertDialogStyle);

            TextView tipTextView = contentView.findViewById(R.id.tipTextView);

            // set the dialog message
            if (!StringUtil.isEmpty(this.message)) {
                tipTextView.setText(message);
            }

            dialog.setContentView(contentView);

            // Must follow setContentView, which gives the view its layout params; reading them
            // earlier would yield null. Both sides are set to 94 dp.
            contentView.getLayoutParams().width = DisplayUtil.dp2px(context,94);
            contentView.getLayoutParams().height = DisplayUtil.dp2px(context,94);

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            return dialog;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }
    }
}

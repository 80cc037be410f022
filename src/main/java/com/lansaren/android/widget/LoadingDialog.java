/*
 * Builds a loading dialog from base_layout_dialog_loading with the AlertDialogStyle theme, an
 * optional tip text, a 94dp square content view and configurable cancel behaviour. Callers set the
 * public Builder fields and then call build, which creates a new dialog each time.
 */
package com.lansaren.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lansaren.android.base.R;
import com.lansaren.android.utils.DisplayUtil;
import com.lansaren.android.utils.StringUtil;

public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public Context context;
        public String text;
        /**
         * By default the back key cancels the dialog and touches outside it do not.
         */
        public boolean cancelable=true;
        public boolean canceledOnTouchOutside=false;

        public Builder(Context context) {
            this.context=context;
        }
        public LoadingDialog build(){
            View view = LayoutInflater.from(context).inflate(R.layout.base_layout_dialog_loading, null);
            LoadingDialog dialog=new LoadingDialog(context, R.style.AlertDialogStyle);

            TextView tipTextView = view.findViewById(R.id.tipTextView);

            // An empty text keeps the tip text the layout defines.
            if (!StringUtil.isEmpty(text)) {
                tipTextView.setText(text);
            }
            dialog.setContentView(view);
            // This must come after setContentView: a view inflated with no parent has no layout
            // params until it is attached, so these lines would fail earlier.
            view.getLayoutParams().width=DisplayUtil.dp2px(context,94f);
            view.getLayoutParams().height=DisplayUtil.dp2px(context,94f);
            dialog.setCancelable(cancelable);

            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}

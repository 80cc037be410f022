package com.ke.riskplatform.dispose;

/** The verification-code step of a disposal run. */
public class DisposeMessageDialog {
    public interface OnDisposeMessageClickListener {
        void onConfirm(String code);

        void onCancel();

        void onRequestCode();
    }
}

package com.ke.riskplatform.dispose;

/** The disposal dialog built from a server template; RiskManager.showDialog reports its clicks. */
public class DisposeCommonDialog {
    public interface OnDisposeDialogClickListener {
        void onClick(int which);
    }
}

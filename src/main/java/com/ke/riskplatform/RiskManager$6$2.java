/*
 * LJVerificationViewCallback created from a RiskManager$6 step. It keeps that parent and the
 * DisposePictureCaptchaDialog it belongs to, so code reached through it has both the dialog and
 * the chain state.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.dispose.DisposePictureCaptchaDialog;
import com.cydetec.sdk.verification.LJVerificationViewCallback;

public class RiskManager$6$2 implements LJVerificationViewCallback {
    public final RiskManager$6 parent;
    public final DisposePictureCaptchaDialog dialog;

    /**
     * Both references are final and fixed at construction.
     */
    public RiskManager$6$2(RiskManager$6 parent, DisposePictureCaptchaDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }
}

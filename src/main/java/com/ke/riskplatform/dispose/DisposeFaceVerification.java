package com.ke.riskplatform.dispose;

import java.util.Map;

/** The face-verification step of a disposal run. */
public class DisposeFaceVerification {
    public interface OnDisposeFaceVerificationCallBack {
        void onVerifyResult(String key, Map<String, Object> value);
    }
}

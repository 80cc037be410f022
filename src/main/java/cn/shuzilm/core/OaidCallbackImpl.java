/*
 * Implements go by taking one string from the reply Bundle under a decoded key. That string is
 * passed to AIClient.onIdReceived together with a decoded tag, and the int code is ignored.
 */
package cn.shuzilm.core;

import android.os.Bundle;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class OaidCallbackImpl extends OaidCallbackStub {
    public final AIClient client;

    public OaidCallbackImpl(AIClient aiclient) {
        this.client = aiclient;
        AppMethodBeat.i(33121);
        AppMethodBeat.o(33121);
    }

    @Override
    public void go(int i, Bundle bundle) {
        AppMethodBeat.i(33138);
        try {
            // A null Bundle throws here and is caught below, so no id is reported for that reply.
            String string = bundle.getString(AIClient.decode(this.client,
                    new int[]{238, 232, 229, 239, 214, 237, 224, 214, 232, 230, 0}));
            AIClient aiclient = this.client;
            AIClient.onIdReceived(aiclient, string, AIClient.decode(aiclient, AIClient.getIdTagCodes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(33138);
    }
}

package com.renrevio.walletsdk.receiver.interfaces;

import java.util.HashMap;

/**
 * Results BKWalletReceiver passes to the wallet page.
 */
public interface BKWalletReceiverListener {

    void wxPayReceiverResult(int errCode);

    void schemeSynFinish();

    void wxLaunchMiniProgramResult(HashMap<String, Object> result);
}

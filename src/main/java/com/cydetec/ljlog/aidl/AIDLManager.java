/*
 * Wraps each log string in a message tagged KE_LOG_SEND_LOG_TO_MAIN and hands it to the
 * SubGetMainConnHolder instance, through one lazily created manager.
 */
package com.cydetec.ljlog.aidl;

import com.prirevio.process.connect.SingletonHolder;
import com.prirevio.process.connect.SubGetMainConnHolder;
import com.prirevio.process.utils.MessageUtils;
import com.cydetec.ljlog.protocol.KeLogConstants;

public class AIDLManager {
    private static AIDLManager instance;

    private AIDLManager() {

    }

    public static AIDLManager getInstance() {
        if (instance == null) instance = new AIDLManager();
        return instance;
    }

    public void log(String msg) {
        SingletonHolder holder = SubGetMainConnHolder.Companion;
        // When getInstanceOrNull returns null the log is discarded, not queued or retried.
        if (holder.getInstanceOrNull() != null) {
            ((SubGetMainConnHolder) holder.getInstanceOrNull()).sendMessage(MessageUtils.obtainMessage(KeLogConstants.KE_LOG_SEND_LOG_TO_MAIN, msg));
        }
    }
}

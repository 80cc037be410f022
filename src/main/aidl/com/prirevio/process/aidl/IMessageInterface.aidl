// Messaging between the main process and a sub-process (BaseAidlService / ServiceConnManager).
package com.prirevio.process.aidl;

import android.os.Message;
import com.prirevio.process.aidl.IDataChangeListener;

interface IMessageInterface {
    void sendMessage(in Message message);
    Message exchangeMessage(in Message message);
    void addListener(IDataChangeListener listener);
    void removeListener(IDataChangeListener listener);
}

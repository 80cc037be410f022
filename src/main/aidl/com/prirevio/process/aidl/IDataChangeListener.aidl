// Callback through which a service process pushes a message to a bound client.
package com.prirevio.process.aidl;

import android.os.Message;

interface IDataChangeListener {
    void onMessage(in Message message);
}

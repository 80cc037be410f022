/*
 * Declares one callback that turns a request Message into a reply Message.
 */
package com.prirevio.process.callback

import android.os.Message

interface CommonDataCallback {

    fun getData(message: Message): Message

}

/*
 * Creates a channel subclass through its no-argument constructor and attaches it to the given
 * engine; any failure is logged and yields null.
 */
package com.lansaren.android.flutter.base

import com.lansaren.android.log.RsLog
import io.flutter.embedding.engine.FlutterEngine

fun <T : RsFlutterChannel> Class<T>.createChannel(
    name: String,
    engine: FlutterEngine
): T? {
    var t: T?
    try {
        t = newInstance()
        t.attach(name, "", engine)
    } catch (e: Throwable) {
        RsLog.logDefault("RsFlutterChannel(" + this.name + ") create fail " + e.message)
        t = null
    }
    return t
}

/*
 * Wraps a FlutterEngine so that calling this no-argument function destroys that engine.
 */
package com.lansaren.android.module.galois.fragments

import io.flutter.embedding.engine.FlutterEngine

internal class DestroyEngineAction (private val engine: FlutterEngine) : () -> Unit {
    override fun invoke() = engine.destroy()
}

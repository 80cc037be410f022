/*
 * Creates a fresh DialogController on every invocation; no instance is kept or shared.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.view.DialogController

internal object DialogControllerProducer : Function0<DialogController> {
    override fun invoke(): DialogController {
        return DialogController()
    }
}

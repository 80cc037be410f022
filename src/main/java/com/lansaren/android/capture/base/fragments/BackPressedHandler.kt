/*
 * A back-press callback that is enabled from creation, updates the toolbar state through galois,
 * and then dismisses it.
 */
package com.lansaren.android.capture.base.fragments

import androidx.activity.OnBackPressedCallback

class BackPressedHandler(private val galois: PanoramaPreviewFragGalois) :
    OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        galois.updateToolbarStateOf()
        galois.dismissOf()
    }
}

/*
 * Preview fragment whose only change to PreviewFrag is supplying the galois preview layout.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.base.fragments.PreviewFrag
import com.lansaren.android.module.galois.R

class GaloisPreviewFrag : PreviewFrag() {

    override fun layoutRes(): Int {
        return R.layout.galois_layout_fragment_preview
    }
}

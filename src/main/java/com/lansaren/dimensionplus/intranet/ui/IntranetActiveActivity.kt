/*
 * An activity whose only code here is a static launcher that attaches the caller's source string
 * to the intent.
 */
package com.lansaren.dimensionplus.intranet.ui

import android.content.Context
import android.content.Intent

import com.lansaren.dimensionplus.base.RsBaseActivity

import kotlin.jvm.JvmStatic

class IntranetActiveActivity : RsBaseActivity() {

    companion object {
        @JvmStatic
        fun openIntranetActivity(context: Context?, from: String) {
            // A null context returns silently, with no launch and no error.
            if (context == null) return
            val intent = Intent(context, IntranetActiveActivity::class.java)
            intent.putExtra("INTRANET_SOURCE", from)
            context.startActivity(intent)
        }
    }
}

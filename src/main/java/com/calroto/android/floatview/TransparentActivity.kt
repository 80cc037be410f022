/*
 * Sets the fv_activity_transparent layout as this activity's content on creation and adds nothing
 * else.
 */
package com.calroto.android.floatview

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

internal class TransparentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fv_activity_transparent)
    }
}

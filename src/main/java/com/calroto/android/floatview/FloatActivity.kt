/*
 * Sets the activity_float layout as this activity's content when it is created.
 */
package com.calroto.android.floatview

internal class FloatActivity : androidx.appcompat.app.AppCompatActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_float)
    }
}

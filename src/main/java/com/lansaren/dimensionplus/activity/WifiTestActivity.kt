/*
 * Displays the activity_wifi_test layout; it adds no behavior beyond setting the content view.
 */
package com.lansaren.dimensionplus.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lansaren.dimensionplus.R

class WifiTestActivity : AppCompatActivity() {

    private var viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_test)
    }

}

package com.lansaren.android.structure.activity

import android.os.Bundle
import com.lansaren.android.structure.interfaces.BackHandledInterface

/**
 * This is the Fragment that required the BackHandledInterface
 */
abstract class BackHandledFragment : BaseFragment() {
    var backHandledInterface: BackHandledInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // make sure that Activity implemented BackHandledInterface
        if (activity !is BackHandledInterface) {
            // Thrown from onCreate, so a host activity without the interface fails as soon as the
            // fragment is created.
            throw ClassCastException("Activity must implement BackHandledInterface")
        } else {
            backHandledInterface = activity as BackHandledInterface
        }
    }

    override fun onStart() {
        super.onStart()

        //tell BackHandledInterface that we are the current fragment
        backHandledInterface?.setSelectedFragment(this)
    }

}

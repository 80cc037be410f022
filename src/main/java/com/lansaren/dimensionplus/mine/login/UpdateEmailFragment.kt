/*
 * Fragment with no view of its own; its single override just calls the superclass.
 */
package com.lansaren.dimensionplus.mine.login

import androidx.fragment.app.Fragment

class UpdateEmailFragment : Fragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

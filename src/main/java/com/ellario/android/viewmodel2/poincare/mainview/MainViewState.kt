/*
 * Holds the main view's visibility flags and an optional message. Every setter compares the new
 * value with the stored one, stores it, and calls update() only on a change, so assigning the same
 * value twice leads to a single call. All flags start false except isVisible, which starts true.
 */
package com.ellario.android.viewmodel2.poincare.mainview

import com.lansaren.android.structure.viewmodel.BaseViewState

class MainViewState : BaseViewState() {
    var isShowBack: Boolean = false
        set(value) {
            val needUpdate = value != field
            field = value
            if (needUpdate) {
                update()
            }
        }

    var isShowShare: Boolean = false
        set(value) {
            val needUpdate = value != field
            field = value
            if (needUpdate) {
                update()
            }
        }

    var isShowFloorY: Boolean = false
        set(value) {
            val needUpdate = value != field
            field = value
            if (needUpdate) {
                update()
            }
        }

    var isShowPreview: Boolean = false
        set(value) {
            val needUpdate = value != field
            field = value
            if (needUpdate) {
                update()
            }
        }

    var isShowHelp: Boolean = false
        set(value) {
            val needUpdate = value != field
            field = value
            if (needUpdate) {
                update()
            }
        }

    var isShowRename: Boolean = false
        set(value) {
            val needUpdate = value != field
            field = value
            if (needUpdate) {
                update()
            }
        }

    /**
     * Nullable: replacing text with null counts as a change and calls update(), while null over
     * null does not.
     */
    var message: String? = null
        set(value) {
            val needUpdate = value != field
            field = value
            if (needUpdate) {
                update()
            }
        }

    /**
     * The only property defaulting to true, so assigning true first calls nothing.
     */
    var isVisible: Boolean = true
        set(value) {
            val needUpdate = value != field
            field = value
            if (needUpdate) {
                update()
            }
        }
}

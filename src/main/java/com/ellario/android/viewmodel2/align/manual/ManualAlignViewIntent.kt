/*
 * Defines the manual align actions as subclasses of a sealed BaseIntent: a slider value, a cancel
 * carrying a force-align flag, a finish, and a dimension switch carrying a left flag. Because the
 * class is sealed, a when expression covering these four cases is exhaustive. The three classes
 * with a field compare by that single field, and Finish is a single object.
 */
package com.ellario.android.viewmodel2.align.manual

import com.lansaren.android.structure.viewmodel.BaseIntent

sealed class ManualAlignViewIntent : BaseIntent() {

    class SliderChanged(var value: Double) : ManualAlignViewIntent() {
        override fun toString(): String {
            return "SliderChanged(value=$value)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SliderChanged) return false

            if (value != other.value) return false

            return true
        }

        /**
         * Delegates to Double.hashCode, so the hash follows the only field that equals checks.
         */
        override fun hashCode(): Int {
            return value.hashCode()
        }
    }

    class Cancel(var isForceAlign: Boolean) : ManualAlignViewIntent() {
        override fun toString(): String {
            return "Cancel(isForceAlign=$isForceAlign)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Cancel) return false

            if (isForceAlign != other.isForceAlign) return false

            return true
        }

        override fun hashCode(): Int {
            // Maps true to 1 and false to 0, matching equals, which looks only at the flag.
            return if (isForceAlign) 1 else 0
        }
    }

    /**
     * A singleton, so identity equality is enough and it needs no overrides.
     */
    object Finish : ManualAlignViewIntent()

    class DimensionSwitch(var isLeft: Boolean) : ManualAlignViewIntent() {
        override fun toString(): String {
            return "DimensionSwitch(isLeft=$isLeft)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DimensionSwitch) return false

            if (isLeft != other.isLeft) return false

            return true
        }

        override fun hashCode(): Int {
            return if (isLeft) 1 else 0
        }
    }
}

/*
 * Identifies a section on a floor for an adapter list. Equality and hash use only floor and
 * section, so selected and scanSize never affect set or map membership. of() builds a model on
 * floor 1 with its selection preset.
 */
package com.lansaren.android.model

import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.calroto.android.rsadapter.IRsAdapterModel

import java.io.Serializable

data class SectionModel(val floor: Int = 1, var section: Int = 1, ) : Serializable, IRsAdapterModel {

    companion object {
        /**
         * This sentinel value is rendered by sectionFormatText with the base_all string instead of
         * a number.
         */
        const val SECTION_ALL = 1000
        fun of(section: Int, selected: Boolean = false): SectionModel {
            val sectionModel = SectionModel(section = section)
            sectionModel.selected = selected
            return sectionModel
        }

        /**
         * For example, section 3 gives the base_section_pre string followed by "3".
         */
        fun sectionFormatText(section: Int): String {
            return if (section == SECTION_ALL) {
                RsBase.application.getString(R.string.base_all)
            } else {
                "${RsBase.application.getString(R.string.base_section_pre)}$section"
            }
        }
    }

    var scanSize = 0

    /**
     * This is UI state declared outside the constructor, so copy() does not carry it over.
     */
    var selected = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SectionModel) return false

        if (floor != other.floor) return false
        if (section != other.section) return false

        return true
    }

    override fun hashCode(): Int {
        var result = floor
        result = 31 * result + section
        return result
    }

    override fun getDataStyle(): Int = 0

    override fun toString(): String {
        return "SectionModel(floor=$floor, section=$section)"
    }


}

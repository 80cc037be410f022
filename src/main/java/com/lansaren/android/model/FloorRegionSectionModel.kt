/*
 * Gson-kept record linking a list of time sections to a global region index; either may be null.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class FloorRegionSectionModel : Serializable {
    var time_sections: List<Int>? = null

    var global_region_index: Int? = null
}

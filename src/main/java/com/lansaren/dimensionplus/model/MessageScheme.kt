/*
 * Holds a page link, project id, status and a navigation flag that defaults to true.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
data class MessageScheme(val h5_url: String?,
                         val project_id: String?,
                         val status:Int,
                         val show_nav:Boolean=true) {

}

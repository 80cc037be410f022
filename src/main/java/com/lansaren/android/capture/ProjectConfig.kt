/*
 * Declares an empty serializable class, kept from shrinking, with no members.
 */
package com.lansaren.android.capture

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ProjectConfig : Serializable {

}

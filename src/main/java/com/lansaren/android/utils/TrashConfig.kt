/*
 * Holds trash settings with fixed values 5120 and 10240; @Keep stops code shrinking from removing
 * or renaming the fields.
 */
package com.lansaren.android.utils

import androidx.annotation.Keep

@Keep
class TrashConfig {
    var enalbe_trash = false
        private set
    val auto_clean_trash_threshold_m = 5 * 1024
    val auto_clean_trash_to_m = 10 * 1024
}

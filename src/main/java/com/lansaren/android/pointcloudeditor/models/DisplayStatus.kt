/*
 * Lists the three status values that DisplayModel.displayStatus can hold.
 */
package com.lansaren.android.pointcloudeditor.models

enum class DisplayStatus {
    ERROR, TAR_NOT_FAIL, TAR_FAIL
}

/*
 * One floor entry that pairs its real floor value with its name.
 */
package com.lansaren.android.project.download.model

data class NewFloor(
        val key: Int/*楼层真实楼层值*/,
        val name: String/*楼层名*/
)

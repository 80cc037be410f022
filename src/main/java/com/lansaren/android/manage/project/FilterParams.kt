/*
 * Turns a flat list of UI filter keys into query parameters for a project list. Recognised status
 * keys map to backend status codes, and the first time-range key becomes a start/end pair of epoch
 * seconds. The first sort key becomes a field and a direction, and unknown keys are ignored.
 * Sorting falls back to client_create_timestamp descending, so the factory with no keys gives
 * params that isDefault accepts.
 */
package com.lansaren.android.manage.project

data class FilterParams(
    val status: List<String> = emptyList(),
    val startClientCreateTime: Long? = null,
    val endClientCreateTime: Long? = null,
    val sortBy: String? = null,
    val sortOrder: String? = null,
) {

    companion object {

        /**
         * 工厂方法 - 从UI选项创建FilterParams
         */
        fun createFromFilterOptions(
            keys: List<String> = emptyList()
        ): FilterParams {
            // Keeps every recognised status key in input order, duplicates included.
            val statusOptions =
                keys.filter {
                    it in
                            listOf(
                                "not_uploaded",
                                "upload_failed",
                                "waiting_generate",
                                "generate_success",
                                "generate_failed",
                                "active",
                                "inactive",
                            )
                }

            // Every whitelisted key has a branch, so the null case never fires here; for example
            // "generate_failed" becomes "failed".
            val status = statusOptions.mapNotNull { statusId ->
                when (statusId) {
                    "not_uploaded" -> "init"
                    "upload_failed" -> "upload_fail"
                    "generate_success" -> "success"
                    "generate_failed" -> "failed"
                    "waiting_generate" -> "unprocess"
                    "active" -> "active"
                    "inactive" -> "inactive"
                    else -> null
                }
            }

            // Only the first matching range key counts, so ["week","today"] yields a week range.
            val timeRange =
                keys.firstOrNull {
                    it in
                            listOf(
                                "today",
                                "week",
                                "month",
                                "quarter",
                            )
                }

            val sortOption =
                keys.firstOrNull {
                    it in
                            listOf(
                                "create_time_desc",
                                "modify_time_desc",
                                "create_time_asc",
                                "modify_time_asc",
                            )
                }
            // Divided to seconds, so start and end are epoch seconds, not milliseconds.
            val currentTime = System.currentTimeMillis() / 1000
            val (start, end) =
                when (timeRange) {
                    "today" -> {
                        // Rounds down to a multiple of 86400, the start of the current UTC day; at
                        // 90000 seconds this gives 86400.
                        val todayStart = currentTime - (currentTime % 86400)
                        todayStart to currentTime
                    }

                    "week" -> {
                        // Ranges are rolling windows ending now, not calendar periods; month is a
                        // fixed 30 days and quarter 90.
                        val weekDays = 7 * 24 * 3600
                        (currentTime - weekDays) to currentTime
                    }

                    "month" -> {
                        val monthDays = 30 * 24 * 3600
                        (currentTime - monthDays) to currentTime
                    }

                    "quarter" -> {
                        val quarterDays = 90 * 24 * 3600
                        (currentTime - quarterDays) to currentTime
                    }

                    else -> null to null
                }
            // Ascending and descending variants share a field; only sortOrder tells them apart.
            val sortBy =
                when (sortOption) {
                    "create_time_desc" -> "client_create_timestamp"
                    "create_time_asc" -> "client_create_timestamp"
                    "modify_time_asc" -> "modify_time"
                    "modify_time_desc" -> "modify_time"
                    else -> null
                }

            val sortOrder =
                when (sortOption) {
                    "create_time_desc",
                    "modify_time_desc",
                    -> "desc"

                    "create_time_asc",
                    "modify_time_asc",
                    -> "asc"

                    else -> null
                }

            // Sort defaults are applied only here, so a bare constructor call keeps null sort
            // fields, which isDefault treats as non-default.
            return FilterParams(
                status = status,
                startClientCreateTime = start,
                endClientCreateTime = end,
                sortBy = sortBy ?: "client_create_timestamp",
                sortOrder = sortOrder ?: "desc",
            )
        }
    }

    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and toString, and a copy
     * starts empty.
     */
    var filterKeys: List<String> = emptyList()
    /**
     * True only with no status, no time range and client_create_timestamp descending; filterKeys
     * is not consulted.
     */
    val isDefault: Boolean
        get() =
            sortBy == "client_create_timestamp"
                    && sortOrder == "desc"
                    && startClientCreateTime == null
                    && endClientCreateTime == null
                    && status.isEmpty()

    override fun toString(): String =
        "FilterParams(status=$status, start_client_create_time=$startClientCreateTime, " +
                "end_client_create_time=$endClientCreateTime, sort_by=$sortBy, sort_order=$sortOrder)"
}

/*
 * Holds a list of suggested projects or an exception, and is passed to SugCallback.onSugResult.
 * Value equality covers both fields.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.RsException
import com.lansaren.android.model.SugProjectModel

class ProjectsSugResult(var data: List<SugProjectModel>? = null, val exception: RsException? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectsSugResult) return false

        if (data != other.data) return false
        if (exception != other.exception) return false

        return true
    }

    override fun hashCode(): Int {
        // A null list hashes as 0 and equals only another null list.
        var result = data?.hashCode() ?: 0
        result = 31 * result + (exception?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ProjectsSugResult(data=$data, exception=$exception)"
    }
}

/*
 * Holds the result of a project change: the new name, the title picture URL and an optional
 * exception. equals compares all three fields with ==, and hashCode uses the same fields, so equal
 * results hash equal.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.RsException

class ProjectModifyResult(val newName: String?, val titlePictureUrl: String?, val rsException: RsException? = null)  {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectModifyResult) return false

        if (newName != other.newName) return false
        if (titlePictureUrl != other.titlePictureUrl) return false
        if (rsException != other.rsException) return false

        return true
    }

    override fun hashCode(): Int {
        // Each null field counts as 0, so an all-null result hashes to 0.
        var result = newName?.hashCode() ?: 0
        result = 31 * result + (titlePictureUrl?.hashCode() ?: 0)
        result = 31 * result + (rsException?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ProjectModifyResult(newName=$newName, titlePictureUrl=$titlePictureUrl, rsException=$rsException)"
    }
}

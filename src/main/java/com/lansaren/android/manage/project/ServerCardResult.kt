/*
 * Holds a status code and a non-null title picture URL, with value equality over both fields.
 */
package com.lansaren.android.manage.project

class ServerCardResult(val status: Int, val titlePictureUrl: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerCardResult) return false

        if (status != other.status) return false
        if (titlePictureUrl != other.titlePictureUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: status 2 with URL hash h gives 62 + h.
        var result = status
        result = 31 * result + titlePictureUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "ServerCardResult(status=$status, titlePictureUrl=$titlePictureUrl)"
    }
}

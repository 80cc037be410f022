package com.lansaren.android.model

/**
 * Both lists start empty, not null, and are read-only, so callers replace them whole.
 */
class ResourceUploadedInfo {
    var serviceResource: List<String> = arrayListOf()
    var uploadedResource: List<String> = arrayListOf()

    override fun toString(): String {
        return "ResourceUploadedInfo(serviceResource=$serviceResource, uploadedResource=$uploadedResource)"
    }
}

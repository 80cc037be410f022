/*
 * Holds two mutable string lists, service and uploaded resources, each starting empty; toString
 * prints both lists.
 */
package com.lansaren.android.model

class ResourceUploadedInfo {
    var serviceResource: MutableList<String> = arrayListOf()
    var uploadedResource: MutableList<String> = arrayListOf()

    override fun toString(): String {
        return "ResourceUploadedInfo(serviceResource=$serviceResource, uploadedResource=$uploadedResource)"
    }
}

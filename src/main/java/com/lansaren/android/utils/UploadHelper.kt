/*
 * Builds upload keys of the form "projectId::TYPE" and splits them back into project id and
 * UploadType. It also records which file paths have been uploaded, through SPUtils under the name
 * "uploadedFiles", keyed by path.
 */
package com.lansaren.android.utils

object UploadHelper {

    val instance: UploadHelper
        get() = this

    fun extractProjectId(uploadProjectId: String): String {
        val split = uploadProjectId.split("::")
        // A key without "::" returns the whole string, and "p1::PROJECT" gives "p1".
        return split[0]
    }

    fun extractUploadType(uploadProjectId: String): UploadType {
        val split = uploadProjectId.split("::")
        if (split.size >= 2) {
            // valueOf throws IllegalArgumentException when the second part is not an UploadType
            // name, so "p1::X" throws. A bare "p1" falls back to PROJECT.
            return UploadType.valueOf(split[1])
        }
        return UploadType.PROJECT
    }

    fun parseProjectId(uploadProjectId: String): String = extractProjectId(uploadProjectId)

    fun parseUploadType(uploadProjectId: String): UploadType = extractUploadType(uploadProjectId)

    fun buildUploadKey(projectId: String, uploadType: UploadType): String {
        // This is the inverse of the two extract methods, so buildUploadKey("p1", PROJECT) gives
        // "p1::PROJECT".
        return "$projectId::${uploadType.name}"
    }

    fun buildProjectKey(projectId: String) = buildUploadKey(projectId, UploadType.PROJECT)

    /**
     * 用来标知文件已经上传过
     * */
    fun markFileUploaded(filePath: String) {
        SPUtils.put(filePath, true, "uploadedFiles")
    }

    fun isFileUploaded(filePath: String): Boolean {
        // Paths that were never marked return false.
        return SPUtils.get(filePath, false, "uploadedFiles") as Boolean
    }

    enum class UploadType() {

        PROJECT,

        UNFINISHED_PROJECT,

        CAMERA_POINT_CLOUD,

        PAN_POINT_CLOUD,

        COMMON_FILES,
        USER_AVATAR,
        PHONE_SHOOT_PHOTO,
        OTHER,
        GALOIS_LOG,
        NATIVE_LOG,
        NATIVE_ALGORITHM_LOG,
        POINCARE_NATIVE_INFO,
        DEVICE_LOG,
    }
}

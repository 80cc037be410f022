/*
 * Copies a source file to <uploadParentPath>/<projectId>/<cosPath>, creating any missing
 * directories, and returns the destination path.
 */
package com.lansaren.android.filetransfer.local

import com.lansaren.android.utils.FileUtils2
import java.io.File

class LocalTransferManager(val projectId: String) {

    fun copyFileToProject(uploadParentPath: String, cosPath: String, srcPath: String): String {
        val projectDir = File(uploadParentPath + "/" + projectId)
        if (!projectDir.exists()) {
            projectDir.mkdirs()
        }
        // cosPath resolves inside the project folder. A nested path such as a/b.jpg creates folder
        // a first.
        val copyFilePath = File(uploadParentPath + "/" + projectId, cosPath)
        if (copyFilePath.parentFile?.exists() == false) {
            copyFilePath.parentFile?.mkdirs()
        }
        FileUtils2.copyFile(File(srcPath), copyFilePath)
        return copyFilePath.path
    }
}

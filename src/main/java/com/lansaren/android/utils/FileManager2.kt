/*
 * Static entry points over ProjectFileManager and FileUtils for Java callers, plus the app-private
 * folder that holds algorithm resources.
 */
package com.lansaren.android.utils

import com.lansaren.android.base.RsBase
import com.lansaren.android.project.ProjectFileManager
import java.io.File

/**
 * Short forms of the ProjectFileManager directories, plus the folder for algorithm resources.
 */
object FileManager2 {

    @JvmStatic
    fun rootDir(): File? = ProjectFileManager.getOrCreateRootDir()

    @JvmStatic
    fun getProjectDir(projectId: String): File? = ProjectFileManager.getProjectDir(projectId)

    /**
     * Gives the same directory as getProjectDir.
     */
    @JvmStatic
    fun getProjectRootFile(projectId: String): File? = ProjectFileManager.getProjectDir(projectId)

    /**
     * filesDir/algorithm, created if missing.
     */
    @JvmStatic
    fun algorithmDir(): File {
        // Needs RsBase.application to be set. The folder sits in internal storage under filesDir.
        val dir = File(RsBase.application.filesDir, "algorithm")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    @JvmStatic
    fun copyAssetToFile(assetName: String, target: File): Boolean =
        FileUtils.copyAssetToFile(assetName, target)
}

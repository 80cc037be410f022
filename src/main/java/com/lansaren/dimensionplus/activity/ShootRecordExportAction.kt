/*
 * Writes the TimeRecorder dump to shootRecord.txt in the root dir from ProjectFileManager and zips
 * it into shootRecord.zip beside it. It then hands a ShareShootRecordAction with the same dump
 * string and the zip to postWrapped.
 */
package com.lansaren.dimensionplus.activity

import com.lansaren.android.TimeRecorder
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.ZipUtils
import com.lansaren.android.widget.CommonLoadingDialog
import java.io.File

class ShootRecordExportAction(
        private val activity: ReleaseDebugActivity,
        private val commonLoadingDialog: CommonLoadingDialog
) : () -> Unit {
    override fun invoke() {
        val dump = TimeRecorder.dump()
        val fileTxt = File(ProjectFileManager.getRootDir(), "shootRecord.txt")
        val fileZip = File(ProjectFileManager.getRootDir(), "shootRecord.zip")
        // Both files are deleted first so the new export starts from scratch instead of meeting
        // files left by an earlier export; the delete results are not checked.
        if (fileTxt.exists()) fileTxt.delete()
        if (fileZip.exists()) fileZip.delete()
        FileUtils.writeStringToFile(dump, fileTxt.absolutePath)
        ZipUtils.zipFile(fileTxt, fileZip)
        // The share step gets the dump string held in memory, not text read back from the file.
        postWrapped(
                ShareShootRecordAction(activity, dump, fileZip, commonLoadingDialog)
        )
    }
}

/*
 * Reopens capture for the project in the download info by running OpenShotPageAction with
 * isFromNewProject false and checkLocal true, keeping the caller's other flags.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.project.download.model.ProjectDownloadInfo

@Suppress("ktlint:standard:filename")
class ShotErrorShowFuncDialogAction(
    private val fragment: ProjectListFragment,
    private val serverVerify: Boolean,
    private val hasProjectOuter: Boolean,
    private val toNamePage: Boolean
) : (ProjectDownloadInfo) -> Unit {
    override fun invoke(it: ProjectDownloadInfo) {
        OpenShotPageAction(it.projectModel, fragment, false, true, hasProjectOuter, serverVerify, toNamePage).invoke()
    }
}

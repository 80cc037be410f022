/*
 * Asks the fragment to update the status of one project, identified by its server id.
 */
package com.lansaren.dimensionplus.fragments

@Suppress("ktlint:standard:filename")
class ShotExitRemoveAction(private val fragment: ProjectListFragment, private val serverProjectId: String) : () -> Unit {
    override fun invoke() {
        fragment.updateProjectStatus(serverProjectId)
    }
}

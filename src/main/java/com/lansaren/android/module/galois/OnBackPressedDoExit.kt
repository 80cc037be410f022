/*
 * Launches a coroutine that takes a render snapshot, saves it and exits the project. The default
 * back action runs only if the screen capture then succeeds.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.log.RsLog
import com.lansaren.android.structure.launchCoroutine

import kotlinx.coroutines.Job

internal class OnBackPressedDoExit(private val activity: GaloisShootActivity) : (() -> Job) {
	override operator fun invoke(): Job {
		return launchCoroutine {
			val snapshot = activity.renderController.renderSnapshot()
			RsLog.logDefault("renderSnapshot $snapshot")
			// Without a snapshot nothing is saved and the page stays open.
			if (snapshot == null) {
				return@launchCoroutine
			}
			activity.projectDataModel.saveRenderSnapshot(snapshot)
			activity.projectDataModel.exitProject()
			if (activity.renderController.captureScreen()) {
				activity.callSuperOnBackPressed()
			}
		}
	}
}

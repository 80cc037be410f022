/*
 * Completion callback for processing one captured picture file. It logs the file name and the
 * result, and passes any error to the device view model so the shoot is cancelled.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException

import java.io.File

class PanShootFragOnFinishedCallback(
	private val file: File,
	private val shootFrag: PanShootFrag
) : (RsException?) -> Unit {
	override fun invoke(exception: RsException?) {
		RsLog.logPan("takePic processShootPic ${file.name} e = $exception-----------")
		// A null exception means processing finished normally and nothing more happens; only a
		// failure reaches cancelShoot.
		exception?.let {
		    shootFrag.panDeviceVModel.cancelShoot(exception)
        }
	}
}

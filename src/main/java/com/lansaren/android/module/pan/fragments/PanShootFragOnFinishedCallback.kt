package com.lansaren.android.module.pan.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException

import java.io.File

class PanShootFragOnFinishedCallback(
	private val file: File,
	private val shootFrag: PanShootFrag
) : (RsException?) -> Unit {
	override fun invoke(p1: RsException?) {
		RsLog.logPan("takePic processShootPic ${file.name} e = $p1-----------")
		// A null exception means success, so only the log line runs and nothing is reported.
		p1?.let {
		    shootFrag.panDeviceVModel.cancelShoot(p1)
        }
	}
}

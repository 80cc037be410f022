/*
 * Waits until the preview reports the STREAMING state, logging the state before and after, then
 * passes a PreviewSnapShotPoster with the same focus flag, camera and output file to postWrapped.
 * The wait blocks whichever thread invokes it.
 */
package com.lansaren.android.camera

import androidx.camera.view.PreviewView
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import java.io.File

class PreviewStreamWaiter(private val preview: PreviewView, private val doFocus: Boolean, private val camera: RsCamera, private val outFile : File) : () -> Unit {
    override fun invoke() {
        RsLog.logCamera("PreviewView.StreamState is " + preview.previewStreamState.value)
        while (preview.previewStreamState.value != PreviewView.StreamState.STREAMING) {}
        RsLog.logCamera("after while , PreviewView.StreamState is " + preview.previewStreamState.value)
        postWrapped(PreviewSnapShotPoster(doFocus, camera, preview, outFile))
    }
}

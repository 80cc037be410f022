/*
 * Lets the add-picture callback hand a chosen file path back to the feedback screen.
 */
package com.calroto.android.feedback

interface MediaReceiver {

    fun onMediaReceived(path: String)
}

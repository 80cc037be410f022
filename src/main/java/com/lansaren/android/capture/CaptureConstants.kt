/*
 * An empty holder whose companion object has no members.
 */
package com.lansaren.android.capture

class CaptureConstants {
    companion object
}

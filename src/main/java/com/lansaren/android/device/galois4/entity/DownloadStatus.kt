/*
 * Five states a download can be in; GaloisDownData.status starts at Init.
 */
package com.lansaren.android.device.galois4.entity

enum class DownloadStatus{
    Init,Downloading,Done,Failure,HasNotice
}

/*
 * Declares an empty interface with no members to implement.
 */
package com.lansaren.android.module.galois.callbacks

interface CommonDownloadListener

/*
 * Declares no members, so it serves only as a type name.
 */
package com.lansaren.android.filetransfer.local

interface LocalTransferResultListener

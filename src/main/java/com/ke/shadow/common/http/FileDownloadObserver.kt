/*
 * Marker interface with a type parameter and no members of its own.
 */
package com.ke.shadow.common.http

interface FileDownloadObserver<T>

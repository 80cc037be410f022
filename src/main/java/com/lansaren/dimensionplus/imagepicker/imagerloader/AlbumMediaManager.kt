/*
 * Connects a LoaderManager to an AlbumMediaCallbacks listener. attach must run before
 * startLoading, because onCreateLoader reads the lateinit mContext. startLoading uses the media
 * type code both as the loader id and as a Bundle argument. onCreateLoader turns that code into an
 * AlbumMediaLoader, and loaded or reset cursors are passed on to the listener. detach destroys the
 * most recently started loader and drops the listener.
 */
package com.lansaren.dimensionplus.imagepicker.imagerloader

import android.content.Context
import android.database.Cursor
import android.os.Bundle

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

class AlbumMediaManager : LoaderManager.LoaderCallbacks<Cursor> {
    private var loaderManager: LoaderManager? = null
    private var callbacks: AlbumMediaCallbacks? = null
    private var loaderId = 0
    private lateinit var mContext: Context

    fun startLoading(id: Int) {
        val mediaType = Bundle()
        mediaType.putInt(ARGS_KEY, id)
        loaderId = id
        // initLoader reuses an existing loader with the same id instead of creating one, so a
        // repeated call with the same type does not start a new query.
        loaderManager?.initLoader(id, mediaType, this)
    }

    fun attach(context: Context, loaderManager: LoaderManager, callbacks: AlbumMediaCallbacks) {
        this.mContext = context
        this.loaderManager = loaderManager
        this.callbacks = callbacks
    }

    /**
     * Only the id stored by the last startLoading call is destroyed, so earlier loaders with other
     * ids stay alive.
     */
    fun detach() {
        loaderManager?.destroyLoader(loaderId)
        callbacks = null
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // A null Bundle falls back to the image type.
        val mediaType = args?.getInt(ARGS_KEY) ?: MediaType.getImageType()
        return AlbumMediaLoader.newInstance(mContext,mediaType)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        callbacks?.onAlbumMediaLoad(data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        callbacks?.onAlbumMediaReset()
    }

    interface AlbumMediaCallbacks {
        /**
         * Load assets.
         *
         * @param cursor data set.
         */
        fun onAlbumMediaLoad(cursor: Cursor)

        /**
         * Reset.
         */
        fun onAlbumMediaReset()
    }

    companion object {
        /**
         * Bundle key for the media type passed to the loader.
         */
        const val ARGS_KEY = "args_enable_capture"
    }
}

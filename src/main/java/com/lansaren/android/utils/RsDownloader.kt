/*
 * Streams an OkHttp response body into a file and provides a fixed-size thread pool for such work.
 * download checks the status and deletes any existing file. It copies the body through okio, then
 * always closes both streams and removes the partial file if the copy did not finish. Failures
 * during the copy come back as RsException -10000. submit runs a block on the lazily created pool.
 */
package com.lansaren.android.utils

import android.util.Log
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import okhttp3.Response
import okio.BufferedSink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class RsDownloader(private val config: Config) {

    /**
     * Core and maximum size are both threadCount, so extra tasks wait in the unbounded queue.
     * threadCount is read only once, when the pool is first used. A rejection, for example after
     * shutdown, throws RsException 80000 to the caller.
     */
    val downloadFilesExecutor: ExecutorService by lazy {
        object : ThreadPoolExecutor(config.threadCount,
            config.threadCount,
            60,
            TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>(),
            ThreadFactory { r ->
                Thread(r).apply {
                    name = "RsDownloader:${config.id}"
                }
            },
            RejectedExecutionHandler { runnable, executor ->
                throw RsException(80000,
                    "$runnable rejected from $executor")

            }
        ) {
            override fun toString(): String {
                return "RsDownloader:${config.id}:${super.toString()}"
            }
        }
    }

    class Config(val id: String) {
        var threadCount = 10
    }

    @Throws(RsException::class)
    fun download(
        response: Response,
        saveDir: String,
        saveName: String,
        timeout: Long = 0L,
    ) {

        val msg = "code = ${response.code()} message = ${response.message()} "
        RsLog.logDefault("下载文件(${response.code()}) $saveDir $saveName $msg")

        // A non-success status closes the response and throws 400028 before any file is touched.
        if (!response.isSuccessful) {
            response.close()
            throw RsException(400028, "code=${response.code()}")
        }

        try {

            val file = File(File(saveDir), saveName)
            // Removing the old file first means a failed copy leaves nothing at the target path.
            file.delete()

            var source: Source? = null
            var sink: BufferedSink? = null
            var done = false
            try {
                sink = file.sink().buffer()
                source = response.body()!!.byteStream().source()
                // timeout is in seconds. Zero or a negative value leaves the source without a
                // deadline.
                if (timeout > 0) {
                    source.timeout()
                        .deadline(timeout, TimeUnit.SECONDS)
                }
                sink.writeAll(source)
                done = true

            } finally {
                try {
                    source?.close()
                } catch (e: Exception) {
                    RsLog.logDefault("source close fail ${Log.getStackTraceString(e)}")
                }
                try {
                    sink?.close()
                } catch (e: Exception) {
                    RsLog.logDefault("buffer close fail ${Log.getStackTraceString(e)}")
                }
                // done is set only after writeAll returns, so any exception keeps it false and the
                // partial file gets deleted.
                if (!done) {
                    file.delete()
                }
            }
        } catch (e: Exception) {
            // This also wraps the earlier failures, including the exception from a null body.
            throw RsException(-10000, e.message ?: "download $saveName fail", e)
        }
    }

    /**
     * result is the value that the returned Future's get yields once block finishes.
     */
    fun submit(result: Any?, block: () -> Unit): Future<*> {
        return downloadFilesExecutor.submit(Runnable {
            block()
        }, result)
    }

}

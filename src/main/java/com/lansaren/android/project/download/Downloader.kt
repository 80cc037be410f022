/*
 * Fetches a URL synchronously with OkHttp and streams a successful response body to disk. The body
 * is written under a temporary name, and that file is renamed to the final name only after the
 * whole body has been written. Callers get a Response from executeRequest and pass it straight to
 * downloadFile, which consumes and closes it. Failures surface as RsException.
 */
package com.lansaren.android.project.download

import android.util.Log
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import retrofit2.http.Url
import java.io.File
import java.util.concurrent.TimeUnit

class Downloader(val okHttpClient: OkHttpClient) {

    fun downloadFile(
        who: String,
        response: Response,
        saveDir: String,
        saveName: String,
        timeoutSeconds: Long,
        progressCall: (Int) -> Unit
    ) {
        RsLog.logDefault("$who 下载文件(${response.code()}) $saveDir $saveName code = ${response.code()} message = ${response.message()} ")
        // Non-success responses are closed and rejected before any file is touched, and 404 gets
        // its own code. These exceptions are thrown outside the try block, so they are not
        // rewrapped.
        if (!response.isSuccessful) {
            response.close()
            if (response.code() == 404) {
                throw RsException(-10028, "code=${response.code()}")
            } else {
                throw RsException(400028, "code=${response.code()}")
            }
        }
        // For saveName "a.jpg" the data goes to "_a.jpg.tmp" in saveDir, so a partly written
        // download never carries the final name.
        val tmpFileName = "_${saveName}.tmp"
        var source: Source? = null
        var sink: BufferedSink? = null
        try {
            val tmpFile = File(File(saveDir), tmpFileName)
            tmpFile.delete()
            sink = tmpFile.sink().buffer()
            val body = response.body()!!
            val seen = body.contentLength()
            source = body.byteStream().source()
            var progress = 0
            // A deadline applies only when timeoutSeconds is positive; a value of 0 or less leaves
            // the source without one.
            if (timeoutSeconds > 0) source.timeout().deadline(timeoutSeconds, TimeUnit.SECONDS)
            var totalRead = 0L
            while (true) {
                // Each read moves up to 8,192 bytes into the sink's buffer, which the BufferedSink
                // writes to the file as it fills; a return of -1 marks the end of the body.
                val read = source.read(sink.buffer, 8_192)
                if (read == -1L) break
                totalRead += read
                //now totalRead.toDouble() / seen is current progress
                val tmp = (100 * totalRead / seen).toInt()
                if (tmp > progress) progress = tmp
            }
            try {
                source.close()
            } catch (e: Exception) {
                RsLog.logDefault("$who source close fail " + Log.getStackTraceString(e))
            }
            // Closing the sink writes out its remaining buffered bytes, so a failure here is
            // rethrown, whereas a source close failure is only logged.
            try {
                sink.close()
            } catch (e: Exception) {
                RsLog.logDefault("$who buffer close fail " + Log.getStackTraceString(e))
                throw e
            }

            val realFile = File(File(saveDir), saveName)
            // The existing file is deleted so that the rename replaces it.
            realFile.delete()
            if (!tmpFile.renameTo(realFile)) {
                throw RsException(-10025, "rename fail")
            }
        } catch (e: Exception) {
            // Any failure in the try block, including the rename RsException, lands here. Both
            // streams are closed again, and the error is rethrown as RsException -10000 with the
            // original as its cause.
            try {
                source?.close()
            } catch (e: Exception) {
                RsLog.logDefault("$who source close fail " + Log.getStackTraceString(e))
            }
            try {
                sink?.close()
            } catch (e: Exception) {
                RsLog.logDefault("$who buffer close fail " + Log.getStackTraceString(e))
            }
            throw RsException(-10000, e.message ?: "download $saveName fail", e)
        }
    }

    /**
     * Builds a plain GET request and executes it on the calling thread, blocking until the
     * response headers arrive. The caller must hand the Response to downloadFile or close it.
     */
    fun executeRequest(@Url url: String): Response {
        val request = Request.Builder().url(url).build()
        return okHttpClient.newCall(request).execute()
    }
}

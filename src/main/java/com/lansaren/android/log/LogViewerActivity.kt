/*
 * Screen that shows the tail of a log file: a background thread reads at most the last 256 KB line
 * by line into a JSON array, whose text is handed on the UI thread to LogViewerView for rendering.
 * Search input and the previous/next buttons are forwarded to the same view, and the view's bridge
 * callback hides the progress bar once the page reports loading finished and updates the match
 * count text.
 */
package com.lansaren.android.log

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.RandomAccessFile
import kotlin.jvm.JvmStatic
import org.json.JSONArray

class LogViewerActivity : Activity() {
    companion object {
        private const val kb = 1024

        @JvmStatic
        fun start(context: Context, logPath: String) {
            val intent = Intent(context, LogViewerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("key_path", logPath)
            context.startActivity(intent)
        }
        private fun loadLogOnThread(activity: LogViewerActivity, path: String) {
            val list = activity.readLogFile(path)
            val string = list.toString()
            // Reading happens off the main thread, so the view update is posted back to the UI
            // thread.
            activity.runOnUiThread {
                updateLogView(activity, string)
            }
        }
        private fun updateLogView(activity: LogViewerActivity, string: String) {
            activity.findViewById<LogViewerView>(R.id.logViewer).setData(string)
        }

        private fun onLastClicked(activity: LogViewerActivity, view: View) {
            activity.findViewById<LogViewerView>(R.id.logViewer).navigateLast()
        }

        private fun onNextClicked(activity: LogViewerActivity, view: View) {
            activity.findViewById<LogViewerView>(R.id.logViewer).navigateNext()
        }
    }

    private fun startLoading(path: String) {
        val activity = this
        Thread {
            loadLogOnThread(activity, path)
        }.start()
    }

    private fun getStatusBarHeight(context: Context): Int {
        // Returns 0 when the platform dimension is missing or the lookup throws, leaving the
        // controls unshifted.
        var result = 0
        try {
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun readLogFile(path: String): JSONArray {
        val array = JSONArray()
        var randomAccessFile: RandomAccessFile? = null
        var reader: BufferedReader? = null
        // Any exception ends reading and keeps the lines read so far; if the file cannot be opened
        // the array is empty.
        try {
            randomAccessFile = RandomAccessFile(path, "r")
            // Only the last 256 KB are read: for a 300,000-byte file reading starts at byte
            // 37,856, so the first line may be cut mid-way.
            if (randomAccessFile.length() > 256 * kb) {
                randomAccessFile.seek(randomAccessFile.length() - 256 * kb)
            }
            // The stream shares the file descriptor, and with it the position set by seek.
            val stream = FileInputStream(randomAccessFile.fd)
            reader = BufferedReader(InputStreamReader(stream))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                array.put(line)
            }
            stream.close()
        } catch (e: Exception) {
            e.message
        } finally {
            try {
                reader?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                randomAccessFile?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return array
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_viewer)
        // Without a path the activity stays on the bare layout with no loading or listeners.
        val path = intent.getStringExtra("key_path") ?: return
        startLoading(path)
        var controlView = findViewById<ConstraintLayout>(R.id.topControlView)
        // Pushes the top controls below the status bar.
        if (controlView.layoutParams is ConstraintLayout.LayoutParams) {
            (controlView.layoutParams as ConstraintLayout.LayoutParams).topMargin = getStatusBarHeight(this)
        }
        val searchView = findViewById<EditText>(R.id.inputView)
        searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit sends the full current text to the page as a new search.
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    findViewById<LogViewerView>(R.id.logViewer).search(it.toString())
                }
            }
        })
        val activity = this
        findViewById<TextView>(R.id.tvLast).setOnClickListener {
            onLastClicked(activity, it)
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            onNextClicked(activity, it)
        }
        // The view invokes these on the main thread after receiving the page's callbacks.
        findViewById<LogViewerView>(R.id.logViewer).bridgeCallback = object : LogViewerView.BridgeCallback {
            override fun onLoadFinished() {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }

            override fun onIndicateChanged(indicate: String) {
                findViewById<TextView>(R.id.tvCount).text = indicate
            }
        }
    }
}

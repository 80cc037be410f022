/*
 * Keeps a root folder fixed at start and a current folder. showDir is the only place that changes
 * the current folder and refreshes both the path label and the adapter's list. onBackPressed walks
 * up through showDir until the current folder is the root.
 */
package com.lansaren.dimensionplus.filemanage

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.utils.FileUtils2
import com.lansaren.dimensionplus.R
import java.io.File

/**
 * Shows the files of the folder in the "filePath" extra (the folder holding it when a file is
 * given). A folder row opens that folder; back returns to the parent until the starting folder,
 * then closes.
 */
class FileManagerActivity : AppCompatActivity() {

    private lateinit var rootDir: File
    private lateinit var currentDir: File
    private lateinit var adapter: FileManagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_manager)
        // Without the extra, it starts in the app's private files folder.
        val start = File(intent.getStringExtra("filePath") ?: filesDir.absolutePath)
        // A file, or a path that does not exist, is not a directory, so its parent is used; a path
        // with no parent falls back to filesDir.
        rootDir = if (start.isDirectory) start else (start.parentFile ?: filesDir)
        adapter = FileManagerAdapter(this, emptyList())
        adapter.setOnFileClickListener(object : FileManagerAdapter.OnFileClickListener {
            override fun onFileClick(position: Int, item: File) {
                if (item.isDirectory) showDir(item)
            }

            override fun onFileLongClick(position: Int, item: File) {
            }
        })
        findViewById<RecyclerView>(R.id.rv_file_list).apply {
            layoutManager = LinearLayoutManager(this@FileManagerActivity)
            adapter = this@FileManagerActivity.adapter
        }
        showDir(rootDir)
    }

    private fun showDir(dir: File) {
        currentDir = dir
        findViewById<TextView>(R.id.tv_file_path).text = dir.absolutePath
        // false sorts before true, so folders come first, then names in case-sensitive order.
        adapter.setFiles(FileUtils2.listChildFiles(dir).sortedWith(compareBy({ !it.isDirectory }, { it.name })))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val parent = currentDir.parentFile
        // Stops going up at the starting folder, or at the filesystem top where there is no
        // parent.
        if (currentDir != rootDir && parent != null) {
            showDir(parent)
        } else {
            super.onBackPressed()
        }
    }
}

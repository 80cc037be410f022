/*
 * Keeps TaskManager instances in a map keyed by string and holds a lazy client reference. Each
 * TaskManager carries a queue of FileEntity lists.
 */
package com.ellario.android.viewmodel.helper

import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.lazyInstance
import com.ellario.android.viewmodel.VModelGlobal
import java.util.concurrent.BlockingQueue

object DataManager {

    private val taskManagers = mutableMapOf<String, TaskManager>()

    private val clientLazy = lazyInstance { VModelGlobal.client }

    class TaskManager {
        /**
         * This is lateinit, so it must be assigned before ZipTaskRunner or any reader uses it;
         * otherwise access throws.
         */
        lateinit var queue: BlockingQueue<List<FileEntity>>
    }
}

/*
 * Interprets one text command made of an operation, a target, a type after " from " and an
 * optional argument after " where ", and applies it either to files or to SPUtils storage.
 * execute() parses the string into the four mutable fields and then dispatches by type to
 * executeFileAction or executeSpAction, which read only those fields, so they act correctly only
 * after parsing. Outcomes are written through RsLog.logShell rather than returned; execute()
 * returns only an exception thrown during parsing or the action.
 */
package com.lansaren.android.shell

import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.SPUtils
import java.io.File

open class Executable(private val exe: String) {
    var type = ""
    var operation: String = ""
    var target: String = ""
    var argument: String = ""

    fun executeFileAction() {
        when (operation) {
            "create" -> {
                if (argument.startsWith("typeTo")) {
                    // Splitting on the keyword's tail plus a space keeps the text after it, so
                    // "typeTo dir" gives "dir"; any other value creates an empty file instead of a
                    // directory.
                    val type = argument.split("peTo ")[1].trim()
                    val result = if (type == "dir") File(target).mkdirs() else
                        File(target).createNewFile()
                    RsLog.logShell("actionFile create result = $result")
                }
            }
            "delete" -> {
                // Directories and plain files go to different FileUtils2 deletion helpers, chosen
                // by what the target currently is.
                val result = if (File(target).isDirectory) {
                    FileUtils2.instance.deleteDirectory(target)
                } else {
                    FileUtils2.instance.deleteFile(target)
                }
                RsLog.logShell("actionFile delete result = $result")
            }
            "modify" -> {
                if (argument.startsWith("renameTo")) {
                    // "renameTo /a/b" yields "/a/b" as the new path; File.renameTo reports failure
                    // as false rather than throwing.
                    val name = argument.split("meTo ")[1].trim()
                    val result = File(target).renameTo(File(name))
                    RsLog.logShell("actionFile renameTo result = $result")
                } else if (argument.startsWith("contentTo")) {
                    val content = argument.split("tentTo ")[1]
                    val file = File(target)
                    // A target with no parent directory makes parentFile null, so !! throws and
                    // execute() returns that exception.
                    val result = FileUtils.appendStringToFileInDir(content, file.parentFile!!.absolutePath, file.name)
                    RsLog.logShell("actionFile contentTo result = $result")
                }
            }
            "copy" -> {
                if (argument.startsWith("copyTo")) {
                    val to = argument.split("pyTo ")[1].trim()
                    val sourceFile = File(target)
                    // A directory target is copied as a whole tree, and anything else is copied as
                    // a single file.
                    if (sourceFile.isDirectory) {
                        FileUtils.copyDirectory(sourceFile, File(to))
                    } else {
                        FileUtils.copyFile(sourceFile, File(to))
                    }
                    RsLog.logShell("actionFile copy")
                }
            }
            "query" -> {
                if (argument.startsWith("size")) {
                    // For a target that is not a readable directory, listFiles() gives null and
                    // .size throws, which execute() catches.
                    val size = File(target).listFiles().size
                    RsLog.logShell("actionFile query sizeOf $target $size")
                } else if (argument.startsWith("length")) {
                    val length = FileUtils2.instance.getFormattedSize(File(target))
                    RsLog.logShell("actionFile query lengthOf $target $length")
                } else if (argument.startsWith("content")) {
                    val content = FileUtils.readFileContentByPath(target)
                    RsLog.logShell("actionFile query contentOf $target $content")
                } else if (argument.startsWith("exist")) {
                    val state = File(target).exists()
                    RsLog.logShell("actionFile query existOf $target $state")
                } else if (argument.startsWith("list")) {
                    RsLog.logShell("actionFile query listOf $target")
                    // Logs the whole subtree below the target, one line per entry.
                    printTree(File(target), "")
                }
            }
        }
    }

    fun executeSpAction() {
        when (operation) {
            "create" -> {
                if (argument.contains("valueTo")) {
                    // "fileName prefs valueTo 5" stores "5" in file "prefs"; without a leading
                    // fileName the "share_data" file is used, and the value is always stored as a
                    // String.
                    val fileName: String = if (argument.startsWith("fileName")) argument.split("leName ")[1].split(" ")[0]
                    else "share_data"
                    val value: String = argument.split("lueTo ")[1].trim()
                    SPUtils.put(target, value, fileName)
                    RsLog.logShell("actionSp create")
                }
            }
            "delete" -> {
                if (argument.startsWith("fileName")) {
                    val fileName = argument.split("leName ")[1].trim()
                    // With a fileName the key is removed from that file; otherwise SPUtils.remove
                    // uses its own default.
                    SPUtils.remove(target, fileName)
                } else {
                    SPUtils.remove(target)
                }
                RsLog.logShell("actionSp delete")
            }
            "modify" -> {
                // Modify follows the same parsing and write as create, overwriting any existing
                // value.
                if (argument.contains("valueTo")) {
                    val fileName: String = if (argument.startsWith("fileName")) argument.split("leName ")[1].split(" ")[0]
                    else "share_data"
                    val value: String = argument.split("lueTo ")[1].trim()
                    SPUtils.put(target, value, fileName)
                    RsLog.logShell("actionSp modify")
                }
            }
            "copy" -> {
                RsLog.logShell("actionSp copy")
            }
            "query" -> {
                // A query without a leading fileName argument does nothing and logs nothing.
                if (argument.startsWith("fileName")) {
                    val fileName = argument.split("leName ")[1].trim()
                    val spValue = SPUtils.get(target, fileName)
                    RsLog.logShell("actionSp query $target result = $spValue")
                }
            }
        }
    }

    // Parses "<operation> <target> ... from <type> ... where <argument>" and runs it.
    fun execute(): Exception? {
        // Each split is indexed at a fixed position, so a command with no target or no " from "
        // throws an index error that is returned instead of propagated.
        try {
            exe.trim().let {
                // Operation and target are the first two space-separated tokens, so a target path
                // cannot contain spaces.
                operation = it.split(" ")[0].trim()
                target = it.split(" ")[1].trim()
                type = it.split(" from ")[1].split(" ")[0].trim()
                // Without " where ", argument stays empty on a fresh instance, and every branch
                // that checks the argument does nothing.
                it.split(" where ").apply {
                    if (this.size > 1) {
                        argument = this[1].trim()
                    }
                }
            }
            // Unknown types match no branch and still return null, which callers treat as success.
            when (type) {
                "sp" -> executeSpAction()
                "file" -> executeFileAction()
            }
            return null
        } catch (e: Exception) {
            return e
        }
    }

    /**
     * Each nesting level adds seven dashes to the indent, and a null listFiles() result (an
     * unreadable directory) is skipped by the safe call.
     */
    fun printTree(file: File, indent: String) {
        RsLog.logShell("$indent${file.name} ${FileUtils2.instance.getFormattedSize(file)}")
        if (file.isDirectory) {
            file.listFiles()?.forEach { subFile ->
                printTree(subFile, indent + "-------")
            }
        }
    }
}

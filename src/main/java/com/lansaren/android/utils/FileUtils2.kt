/*
 * File-system helpers gathered in one singleton: EXIF rotation lookup, creating and deleting files
 * and directories, moving certain files into a trash directory, and clearing that trash when free
 * space runs low. They also measure and format sizes, copy files, append text, parse key/value
 * files and log directory trees. deleteFile and deleteDirectory send regular files through
 * moveToTrash. moveToTrash asks isTrashFile whether to keep the file, and launchAutoCleanTrash
 * empties the same trash by age and then by free space. Both read CaptureGlobal.trashConfig.
 * String-path overloads turn paths into File objects with toNullableFile or toFileOrNull, then log
 * the outcome with logResult.
 */
package com.lansaren.android.utils

import android.content.Context
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

object FileUtils2 {
    private val TAG: String = "FileUtils2"

    fun getInstance(): FileUtils2 = this

    @JvmField
    val instance: FileUtils2 = this

    /**
     * Used only by printTree to turn last-modified times into a readable timestamp.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")

    /**
     * Maps the EXIF orientation tag to clockwise degrees, for example ORIENTATION_ROTATE_270 to
     * 270. A null path, an IOException, or any other orientation (normal, mirrored, transposed or
     * missing) gives 0.
     */
    fun getExifRotation(path: String?): Int {
        if (path == null) {
            return 0
        }
        var rotate = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation: Int =
                exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
                else -> {}
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return rotate
    }

    fun toNullableFile(path: String?): File? {
        // A path that StringUtil.isEmpty accepts becomes null, so callers such as ensureDirectory
        // take their null branch instead of building a File.
        return if (StringUtil.isEmpty(path)) null else File(path)
    }

    /**
     * 自动清理回收站.
     */
    fun launchAutoCleanTrash() {
        // Runs in stages and stops at the first that applies. It does nothing when the trash is
        // disabled or free space is at or above auto_clean_trash_threshold_m. Otherwise it deletes
        // trash files older than 15 days, stops if space is now above auto_clean_trash_to_m, and
        // else deletes the remaining files oldest first until space rises above that target.
        runLoggedSafely {
            try {
                val trashConfig = CaptureGlobal.trashConfig
                /**
                 * 回收站功能未启用，不自动清理回收站.
                 */
                if (!trashConfig.enalbe_trash) {
                    RsLog.logDefault("回收站功能未启用，不自动清理回收站")
                    return@runLoggedSafely
                }


                var availableSpaceMB = availableSpaceMb()
                // Worked case: with a threshold of 500 MB, 800 MB free returns at once and 300 MB
                // free goes on to clean. The check is >=, while the later target checks use a
                // strict >.
                if (availableSpaceMB >= trashConfig.auto_clean_trash_threshold_m) {
                    /**
                     * 磁盘空间充足，不清理回收站.
                     */
                    return@runLoggedSafely
                }

                RsLog.logDefault("磁盘空间不足，开始自动清理回收站。availableSpaceMB=$availableSpaceMB, auto_clean_trash_threshold_m=${trashConfig.auto_clean_trash_threshold_m}")

                // getTrashDir may return null; the safe-call chain then produces a null list,
                // which the isNullOrEmpty check below treats like an empty trash.
                var trashDir = ProjectFileManager.getTrashDir()
                // 获取所有文件列表
                val fileList: List<File>? = trashDir
                    ?.walk() // 遍历所有文件和目录
                    ?.filter { it.isFile } // 过滤出文件
                    ?.toList()
                    ?.sortedBy { it.lastModified() } // 按照最后修改时间升序排序

                if (fileList.isNullOrEmpty()) {
                    /**
                     * 回收站文件列表为空，不清理回收站。
                     */
                    RsLog.logDefault("回收站文件列表为空，不需要清理回收站")
                    return@runLoggedSafely
                }

                /**
                 * 删除回收站中超过 15天 的文件。
                 */
                val fileIterator = fileList.iterator()
                // Every file is checked against the age limit. The ascending sort does not shorten
                // this pass; it only matters for the second pass.
                while (fileIterator.hasNext()) {
                    val file = fileIterator.next()
                    val lastModified = file.lastModified()
                    val dateDiff = System.currentTimeMillis() - lastModified
                    // 15 days is 1,296,000,000 ms. This fits in Int (maximum 2,147,483,647), so
                    // the product does not overflow before being compared with the Long
                    // difference.
                    if (dateDiff > 15 * 24 * 60 * 60 * 1000) {
                        // 根据文件路径删除文件
                        if (file.delete()) {
                            RsLog.logDefault("删除超过 15 天的文件: ${file.absolutePath}")
                        }
                    }
                }

                // Free space is measured again so that removing old files alone can end the
                // cleanup. A failed delete does not reduce space, so it cannot end the run early.
                availableSpaceMB = availableSpaceMb()
                if (availableSpaceMB > trashConfig.auto_clean_trash_to_m) {
                    /**
                     * 磁盘空间已恢复。
                     */
                    RsLog.logDefault("磁盘空间已恢复，停止清理回收站。updatedAvailableSpaceMB=$availableSpaceMB, auto_clean_trash_to_m=${trashConfig.auto_clean_trash_to_m}")
                    return@runLoggedSafely
                }

                // 获取所有文件列表
                val fileList2: List<File>? = trashDir
                    ?.walk() // 遍历所有文件和目录
                    ?.filter { it.isFile } // 过滤出文件
                    ?.toList()
                    ?.sortedBy { it.lastModified() } // 按照最后修改时间升序排序

                // The directory is walked again so that files removed in the first pass are not
                // revisited. The result is null only when trashDir was null.
                if (fileList2 == null) {
                    return@runLoggedSafely
                }
                val iterator: Iterator<File> = fileList2.iterator()
                while (iterator.hasNext()) {
                    val file = iterator.next()
                    if (file.delete()) {
                        RsLog.logDefault("删除回收站文件: ${file.absolutePath}")
                    }
                    // Space is measured after every attempt, successful or not. Because the list
                    // is sorted oldest first, the loop removes as little recent trash as it can.
                    val updatedAvailableSpaceMB = availableSpaceMb()
                    if (updatedAvailableSpaceMB > trashConfig.auto_clean_trash_to_m) {
                        /**
                         * 磁盘空间已恢复。
                         */
                        RsLog.logDefault("磁盘空间已恢复，停止清理回收站。updatedAvailableSpaceMB=$updatedAvailableSpaceMB, auto_clean_trash_to_m=${trashConfig.auto_clean_trash_to_m}")
                        break
                    }
                }
            } catch (e: Exception) {
                // Any failure is logged and swallowed, so the caller of launchAutoCleanTrash never
                // sees an exception from it.
                RsLog.logDefault("自动清理回收站失败，遇到异常 ${e.message}")
            }
        }
    }


    /**
     * 追加内容到txt文件
     */
    fun writeTextToFile(strcontent: String, filePath: String?, fileName: String?): Boolean {
        // Appends rather than overwrites. It creates missing parent directories and the file,
        // opens it in "rwd" mode so each write is flushed to storage synchronously, and seeks to
        // the current length. The text is encoded as UTF-8 (Kotlin's toByteArray default). Any
        // exception is logged and gives false; the file is closed in every case.
        var randomFile: RandomAccessFile? = null
        return try {
            val file = File(filePath, fileName)
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            randomFile = RandomAccessFile(file, "rwd")
            // 随机写文件的时候从文件的末尾开始写
            randomFile.seek(file.length())
            randomFile.write(strcontent.toByteArray())
            true
        } catch (e: Exception) {
            RsLog.logDefault("writeTxtToFile failed ${e.message}")
            false
        } finally {
            try {
                randomFile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 操作结果输出
     */
    fun logResult(result: Boolean): Boolean {
        // Same as logResultWithTips with no extra text, so it can wrap a Boolean expression and
        // pass its value through unchanged.
        return logResultWithTips(result, "")
    }

    fun logResultWithTips(result: Boolean, tips: String): Boolean {
        if (result) {
            RsLog.logDefault("操作成功 --- $tips")
        } else {
            RsLog.logDefault("操作失败 --- $tips")
        }
        return result
    }

    // 复制文件
    @Throws(IOException::class)
    fun copyFile(src: File?, dst: File?) {
        // Copies in 1 KB chunks until read returns -1; read cannot return 0 here because the
        // buffer is never empty. Failures to open, read or write propagate as IOException. The
        // explicit close calls run before use closes the streams again, and a second close on a
        // closed file stream does nothing.
        RsLog.logDefault("copy ${src?.path} to ${dst?.path}")
        FileInputStream(src).use { `in` ->
            FileOutputStream(dst).use { out ->
                val buff = ByteArray(1024)
                var len: Int
                while (`in`.read(buff).also { len = it } > 0) {
                    out.write(buff, 0, len)
                }
                try {
                    out.close()
                } catch (e: Exception) {
                    RsLog.logDefault("copy close out fail ${e.message}")
                }
            }
            try {
                `in`.close()
            } catch (e: Exception) {
                RsLog.logDefault("copy close in fail ${e.message}")
            }
        }
    }

    /**
     * Opens the destination through the ContentResolver first, then streams the source into it in
     * 1 KB chunks and flushes. The result is true only when the whole source was copied.
     * Exceptions are logged and leave the result false. Because the return sits in finally, both
     * streams are closed before the Boolean is returned.
     */
    fun copyFileToExternalUri(
        context: Context,
        filePath: String?,
        externalUri: Uri
    ): Boolean {
        var resultBoolean = false
        var outputStream: OutputStream? = null
        var inputStream: FileInputStream? = null
        val resolver = context.contentResolver
        try {
            outputStream = resolver.openOutputStream(externalUri)

            //通过原文件路径获取源文件信息
            val sourceFile = File(filePath)
            // A missing source returns false, with the target opened and nothing written.
            if (sourceFile.exists()) {
                //字节输入流
                inputStream = FileInputStream(sourceFile)
                val buffer = ByteArray(1024)
                var length: Int
                //一个个字节的读取
                while (inputStream.read(buffer).also { length = it } != -1) {
                    //一个个字节写出到目标位置
                    outputStream!!.write(buffer, 0, length)
                }
                //刷新输出流，保证数据被写出
                outputStream!!.flush()
                resultBoolean = true
            }
        } catch (e: Exception) {
            RsLog.logDefault("copy SandFile To ExternalUri. e = $e")
        } finally {
            //关闭输入输出流，释放相关资源
            try {
                outputStream?.close()
                inputStream?.close()
                RsLog.logDefault(" input stream and output stream close successful.")
            } catch (e: Exception) {
                e.printStackTrace()
                RsLog.logDefault(" input stream and output stream close fail. e = $e")
            }
            return resultBoolean
        }
    }

    /*
     * 保证文件夹存在
     */
    fun ensureDirectory(dir: File?): Boolean {
        if (dir == null) {
            return false
        }
        var resultBoolean = false
        // 如果文件夹存在
        if (dir.exists()) {
            //是否文件夹
            resultBoolean = dir.isDirectory
            logResultWithTips(resultBoolean, "isDirectory")
        } else {
            resultBoolean = dir.mkdirs()
            logResultWithTips(resultBoolean, "mkdirs")
        }
        return resultBoolean
    }

    /**
     * 创建文件夹
     *
     * @param path
     * @return true表示文件夹存在或者生成，false表示文件不存在
     */
    fun createDirectory(path: String?): Boolean {
        "创建文件价路径 : $path"
        // A null or empty path gives false through ensureDirectory's null branch; the result is
        // logged and returned.
        return logResult(ensureDirectory(toNullableFile(path)))
    }

    /**
     * 创建一个文件并保证文件的存在
     *
     * @param file
     * @return 文件生成结果
     */
    fun createFile(file: File?): Boolean {
        // An existing path gives true only if it is a regular file. Otherwise the parent directory
        // is ensured first. A bare relative name such as File("a.txt") has a null parentFile, so
        // it returns false without creating anything. createNewFile returns false if the file
        // appeared in the meantime.
        if (file == null) {
            return false
        }
        if (file.exists()) {
            return file.isFile
        }
        if (!ensureDirectory(file.parentFile)) {
            return false
        }
        return try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 创建一个文件
     *
     * @param filePath 文件路径
     * @return 文件生成结果
     */
    fun createFile(filePath: String?): Boolean {
        // Empty paths become null through toFileOrNull and so give false.
        val result = createFile(toFileOrNull(filePath))
        "创建文件 : $result"
        "文件路径 : $filePath"
        return result
    }

    /**
     * 删除一个文件夹
     *
     * @param dir
     * @return 删除结果
     */
    fun deleteDirectory(dir: File?): Boolean {
        // A missing directory counts as deleted. Regular files inside go through moveToTrash, so
        // trash-eligible files are moved rather than removed, and that result is ignored. A
        // subdirectory that fails to delete ends the method at once, after earlier siblings were
        // already processed. The final dir.delete fails if any child is still present.
        RsLog.logDefault("deleteDirectory ${dir?.absolutePath}")
        if (dir == null) {
            return false
        }
        if (!dir.exists()) {
            return true
        }
        if (!dir.isDirectory) {
            return logResultWithTips(false, "不是dir目录 $dir")
        }
        val listFiles = dir.listFiles()
        if (listFiles != null && listFiles.isNotEmpty()) {
            for (index in listFiles.indices) {
                val target = listFiles[index]
                if (target.isFile) {
                    moveToTrash(target)
                } else if (target.isDirectory) {
                    if (!deleteDirectory(target)) {
                        return false
                    }
                }
            }
        }
        return dir.delete()
    }

    /**
     * 删除一个文件夹
     *
     * @param dir
     * @return 删除结果
     */
    fun deleteDirectory(dir: String): Boolean {
        // 保证路径结尾有“/”
        RsLog.logDefault("deleteDirectory $dir")
        // A trailing separator is added before conversion, and the combined result is logged
        // through logResult.
        return logResult(
            deleteDirectory(
                toNullableFile(
                    if (dir.endsWith(File.separator)) dir else dir + File.separator
                )
            )
        )
    }

    /**
     * 删除一个文件
     *
     * @param file
     * @return 删除结果
     */
    fun deleteFile(file: File?): Boolean {
        // The path is logged before the null check, so a null argument logs the text "null".
        RsLog.logDefault("delete FilePath: ${file?.absolutePath}")
        if (file == null) {
            return false
        }
        // Missing paths and directories give false; for a regular file the result of
        // moveToTrash is returned.
        if (!file.exists()) {
            return false
        }
        if (!file.isFile) {
            return false
        }
        /**
         * 删除文件
         */
        return moveToTrash(file)
    }

    /**
     * 删除一个文件
     *
     * @param filePath
     * @return 删除结果
     */
    fun deleteFile(filePath: String?): Boolean {
        RsLog.logDefault("delete FilePath: $filePath")
        // Empty paths become null through toFileOrNull and give false; the result is logged.
        return logResult(deleteFile(toFileOrNull(filePath)))
    }

    /**
     * 获取文件夹下的文件和目录
     *
     * @param dir 父Dir
     * @return All files in the directory.
     */
    fun listChildFiles(dir: File?): List<File> {
        // Always returns a new list. It is empty when dir is null, is not an existing directory,
        // or listFiles returns null. Entries appear in whatever order listFiles gives.
        val result = ArrayList<File>()
        if (dir != null && isExistingDirectory(dir)) {
            val fileArray = dir.listFiles()
            if (fileArray != null && fileArray.isNotEmpty()) {
                for (file in fileArray) {
                    result.add(file)
                }
            }
        }
        return result
    }

    /**
     * 获取内存剩余空间.
     */
    fun availableSpaceMb(): Long {
        // Measures the partition that holds Environment.getDataDirectory and truncates to whole
        // MiB. For example, 2,000,000 available blocks of 4096 bytes is 8,192,000,000 bytes, or
        // 7812.5 MiB, reported as 7812.
        val stat = StatFs(Environment.getDataDirectory().path)
        val sdAvailSize: Long = stat.availableBlocksLong * stat.blockSizeLong
        return sdAvailSize / (1024 * 1024)
    }

    fun toFileOrNull(path: String?): File? {
        // Behaves the same as toNullableFile; both forms are used by the String overloads above.
        if (StringUtil.isEmpty(path)) {
            return null
        }
        return File(path)
    }

    /**
     * 取文件长度
     */
    @Throws(Exception::class)
    fun getFileLength(file: File): Long = FileSizeUtils.getFileLength(file)

    // 递归
    fun getDirectorySize(file: File): Long {
        // Sums file lengths recursively. If listFiles returns null (not a directory, or an I/O
        // error), iterating it throws inside the try, and the total collected so far is returned.
        // A missing path or a plain file therefore gives 0.
        var size: Long = 0
        try {
            val files = file.listFiles()
            for (f in files) {
                size += if (f.isDirectory) {
                    getDirectorySize(f)
                } else {
                    f.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 转换文件大小
     */
    fun formatSize(fileS: Long): String {
        // Thresholds are 1024, 1,048,576 and 1,073,741,824 bytes. Pattern "#.00" always shows two
        // decimals: 512 gives "512.00B" and 1536 gives "1.50KB". Zero is handled separately
        // because the pattern would print ".00".
        val form = DecimalFormat("#.00")
        if (fileS == 0L) {
            return "0B"
        } else if (fileS < 1024) {
            return form.format(fileS.toDouble()) + "B"
        } else if (fileS < 1048576) {
            return form.format(fileS.toDouble() / 1024) + "KB"
        } else if (fileS < 1073741824) {
            return form.format(fileS.toDouble() / 1048576) + "MB"
        } else {
            return form.format(fileS.toDouble() / 1073741824) + "GB"
        }
    }

    /**
     * 递归评估文件或文件夹大小.
     */
    fun getFormattedSize(file: File): String {
        // Regular files are measured by FileSizeUtils.getFileLength, which is declared to throw.
        // Everything else goes through getDirectorySize, so a missing path formats as "0B".
        val size = if (file.isFile) {
            getFileLength(file)
        } else {
            getDirectorySize(file)
        }
        return formatSize(size)
    }

    /**
     * 转换文件大小
     */
    fun formatSizeShort(fileS: Long): String {
        // Same thresholds and decimals as formatSize, but megabytes and gigabytes end in "M" and
        // "G"; bytes and kilobytes keep "B" and "KB".
        val form = DecimalFormat("#.00")
        if (fileS == 0L) {
            return "0B"
        } else if (fileS < 1024) {
            return form.format(fileS.toDouble()) + "B"
        } else if (fileS < 1048576) {
            return form.format(fileS.toDouble() / 1024) + "KB"
        } else if (fileS < 1073741824) {
            return form.format(fileS.toDouble() / 1048576) + "M"
        } else {
            return form.format(fileS.toDouble() / 1073741824) + "G"
        }
    }

    /**
     * A missing file is created, along with its parent directories, and an empty map is returned.
     * Otherwise the content is split literally on split1, and each piece on split2. Only the first
     * two parts are used, so "a=b=c" with "=" maps a to b. Pieces without split2 are skipped. A
     * repeated key takes the later value but keeps its first position in the LinkedHashMap.
     * Exceptions return whatever was parsed so far.
     */
    fun loadKeyValueMap(filePath: String, split1: String, split2: String): MutableMap<String, String> {
        val resultMap: MutableMap<String, String> = LinkedHashMap()
        try {
            val file = File(filePath)
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
                return resultMap
            }
            val fileContentStr: String = FileUtils.readFileContent(file)
            val kvArray = fileContentStr.split(split1)
            for (kv in kvArray) {
                val kvSplit = kv.split(split2)
                if (kvSplit.size > 1) {
                    resultMap[kvSplit[0]] = kvSplit[1]
                }
            }
        } catch (_: Exception) {
        }
        return resultMap
    }

    /**
     * 删除文件，敏感文件优先移入回收站.
     */
    fun moveToTrash(file: File): Boolean {
        // Trash-eligible files are renamed to their absolute path placed under the trash
        // directory, so /x/a.tar becomes <trash>/x/a.tar and the original layout is kept. If the
        // parent cannot be created, the rename fails or an exception occurs, the file is deleted
        // instead. This branch returns true on every path. Other files are simply deleted, and the
        // delete result is returned.
        if (FileUtils2.isTrashFile(file)) {
            /**
             * 如果是敏感文件，则移动到回收站.
             */
            try {
                val trashDir: File? = ProjectFileManager.getTrashDir()
                val trashFile = File(trashDir, file.absolutePath)
                RsLog.logDefault("开始回收站逻辑 ${trashFile.absolutePath}")
                if (trashFile.parentFile != null && trashFile.parentFile.exists()) {
                } else if (trashFile.parentFile != null && trashFile.parentFile.mkdirs()) {
                } else {
                    RsLog.logDefault("文件放入回收站失败, 创建父级文件夹失败")
                    file.delete()
                    return true
                }


                val renamedTrashFile = file.renameTo(trashFile)
                if (!renamedTrashFile) {
                    RsLog.logDefault("文件放入回收站失败, 重命名文件失败")
                    file.delete()
                }

                return true
            } catch (e: Exception) {
                RsLog.logDefault("文件放入回收站失败, 遇到异常 ${e.message}, file=${file.absolutePath}")
                file.delete()
                return true
            }
        } else {
            /**
             * 普通文件，直接删除即可
             */
            if (file.delete()) {
                RsLog.logDefault("删除单个文件" + file.getAbsolutePath() + "成功！")
                return true
            } else {
                RsLog.logDefault("删除单个文件" + file.getAbsolutePath() + "失败！")
                return false
            }
        }
    }

    fun isExistingDirectory(file: File?): Boolean {
        // True only for a non-null path that exists and is a directory.
        return file != null && file.exists() && file.isDirectory
    }

    public fun isTrashFile(file: File): Boolean {
        // Returns false whenever the trash is disabled. Otherwise the extension check ignores
        // case, so "Backup.TAR" qualifies. The two JSON checks are case-sensitive suffix matches
        // on the whole path, so a name like "old_scan_info.json" also qualifies.
        val trashConfig = CaptureGlobal.trashConfig
        /**
         * 回收站功能未启用，不移入回收站
         */
        if (!trashConfig.enalbe_trash) {
            return false
        }
        val lowerCaseExtension = file.extension.lowercase()
        if (lowerCaseExtension == "tar") {
            /**
             * 删除tar压缩文件时，移动到回收站
             */
            return true;
        }
        if (lowerCaseExtension == "cip") {
            /**
             * 删除cip文件时，移动到回收站
             */
            return true;
        }

        val filePath = file.getAbsolutePath()
        if (filePath.endsWith("scan_info.json")) {
            return true
        }

        if (filePath.endsWith("project_info.json")) {
            return true
        }

        return false
    }


    /**
     * Logs one line per entry as indent, name, formatted size and timestamp, then recurses into
     * children with "|    " added before the current indent. Each directory line sums its whole
     * subtree again through getFormattedSize, so deep trees are walked many times.
     */
    fun printTree(space: String, file: File) {
        val name: String = file.getName()
        val size = getFormattedSize(file)
        val time = dateFormat.format(Date(file.lastModified()))
        RsLog.logDefault(space + name + " (" + size + ") " + time)
        if (file.isDirectory()) {
            val files: Array<File?>? = file.listFiles()
            if (files != null && files.isNotEmpty()) {
                for (subFile in file.listFiles()) {
                    printTree("|    " + space, subFile)
                }
            }
        }
    }

}

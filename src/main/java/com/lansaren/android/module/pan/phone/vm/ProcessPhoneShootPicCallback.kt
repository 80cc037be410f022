/*
 * Takes a processed bitmap and, on success, rewrites the given file with it as JPEG at quality 100
 * before passing isScale and the error on to the wrapped callback. On error the callback is called
 * at once and the file is left as it was.
 */
package com.lansaren.android.module.pan.phone.vm

import android.graphics.Bitmap
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

internal class ProcessPhoneShootPicCallback(
    private val callback: Function2<Boolean, RsException?, Unit>,
    private val file: File,
) : Function3<Boolean, Bitmap?, RsException?, Unit> {
    override fun invoke(isScale: Boolean, bp: Bitmap?, e: RsException?) {
        RsLog.logDefault("处理结果 isScale = $isScale bp = $bp e = $e")
        if (e == null) {
            // A success without a bitmap returns without calling the callback at all.
            if (bp == null) return
            RsLog.logDefault("重新文件 w = ${bp.width} h=${bp.height}")
            val baos = ByteArrayOutputStream()
            bp.compress(Bitmap.CompressFormat.JPEG, 100, baos)   //质量压缩方法
            file.delete()
            FileOutputStream(file).use { fos ->
                fos.write(baos.toByteArray())
            }
            callback.invoke(isScale, e)
        } else {
            callback.invoke(isScale, e)
        }
    }
}

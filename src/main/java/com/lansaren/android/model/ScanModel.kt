/*
 * Holds one scan's record: IDs, floor and section indices, upload and error status, and a 4x4
 * matrix kept as text. The readers matrixArray and getFloat3 parse that text and set any NaN or
 * infinite entry to 0. They then write the repaired array back through updateMatrix, so a read can
 * change matrix. updateMatrix applies the same repair to incoming arrays before GeneralUtil
 * serializes them.
 */
package com.lansaren.android.model

import android.text.TextUtils
import android.util.Log

import androidx.annotation.Keep

import com.lansaren.android.base.Float3
import com.lansaren.android.log.RsLog
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.utils.GeneralUtil

import java.io.Serializable

@Keep
class ScanModel : Serializable {

    var scanId = ""
    var mosaic: MosaicModel? = null
    var uploaded = 0
    var matrix = ""
    var isManualAligned = 0
    var referredScanId = ""
    var floorIndex = 1
    var sectionIndex = 1
    var heightChanged = false
    var score = 0f

    var isPanoAndDepthFromServer: Boolean = false

    var errorCode = 0
        private set
    var errorMsg = ""
        private set
    var deviceName = ""

    /**
     * 表征数据存在错误，现在不可用
     */
    var isUnavailableScan = false
    var unavailableErrorCode: Int = 0
    var unavailableErrorMsg: String = ""

    /**
     * Matrix is still the empty string here, so a newly constructed scan always starts with the
     * identity matrix.
     */
    init {
        if (TextUtils.isEmpty(matrix)) {
            matrix =
                "1.0 0.0 0.0 0.0\n" + "0.0 1.0 0.0 0.0\n" + "0.0 0.0 1.0 0.0\n" + "0.0 0.0 0.0 1.0\n"
        }
    }

    /**
     * This is the only way to change errorCode and errorMsg, so the two are always set together.
     */
    fun setError(errorCode: Int, errorMsg: String) {
        this.errorCode = errorCode
        this.errorMsg = errorMsg
    }

    fun isFromDownload(serverProjectId: String): Boolean = ProjectDataManager.getScanDownloadStatus(serverProjectId, this.scanId) == DownloadStatus.DOWNLOADSUCCESS

    /**
     * Edits the caller's array in place: each non-finite entry becomes 0f, and a stack trace is
     * logged to show where the bad values came from.
     */
    fun updateMatrix(matrixArray: FloatArray) {
        var existInfinite = false
        matrixArray.forEachIndexed { index, fl ->
            if (fl.isInfinite() || fl.isNaN()) {
                RsLog.logDefault("matrixArray[${index}]=${matrixArray[index]}，已置0")
                matrixArray[index] = 0f
                existInfinite = true
            }
        }
        if (existInfinite) {
            RsLog.logDefault("Matrix出现NaN或Infinite：${Log.getStackTraceString(Throwable())}")
            RsLog.logDefault("修正后的matrixArray：${matrixArray.contentToString()}")
        }
        matrix = GeneralUtil.matrixToString(matrixArray)
    }

    /**
     * Every read parses a fresh array, and a repaired array is saved back; the second check inside
     * updateMatrix then finds nothing to fix.
     */
    val matrixArray: FloatArray
        get() {
        val matrixArray = GeneralUtil.stringToMatrix(matrix)
        var existInfinite = false
        matrixArray.forEachIndexed { index, fl ->
            if (fl.isInfinite() || fl.isNaN()) {
                RsLog.logDefault("matrixArray[${index}]=${matrixArray[index]}，已置0")
                matrixArray[index] = 0f
                existInfinite = true
            }
        }
        if (existInfinite) {
            updateMatrix(matrixArray)
        }
        return matrixArray
    }

    fun getFloat3(): Float3 {
        val matrixArray = GeneralUtil.stringToMatrix(matrix)
        var existInfinite = false
        matrixArray.forEachIndexed { index, fl ->
            if (fl.isInfinite() || fl.isNaN()) {
                RsLog.logDefault("matrixArray[${index}]=${matrixArray[index]}，已置0")
                matrixArray[index] = 0f
                existInfinite = true
            }
        }
        if (existInfinite) {
            updateMatrix(matrixArray)
        }
        // Indices 12 to 14 are the first three values of the last group of four, so the identity
        // default yields (0, 0, 0).
        return Float3(matrixArray[12], matrixArray[13], matrixArray[14])
    }

    fun updateMosaic(mosaicModel: MosaicModel) {
        mosaic = mosaicModel
    }

    override fun toString(): String {
        return "scanId" + scanId + "\n" + "matrix\n" + matrix + "\n" + "referredScanId" + referredScanId + "\n" + "floorIndex" + floorIndex + "\n" + "score=" + score + "\n"
    }
}

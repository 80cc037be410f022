/*
 * Describes one building feature of a given type, floor and section, with up to four point
 * matrices held both as text and as float arrays. The updateMatrix methods set an array and its
 * text together, and setHeight and setMatrixStr both go through them. Only the translation slots
 * 12, 13 and 14 are used: getMatrixCenter averages them, getMatrixStr prints them and setMatrixStr
 * rebuilds them from text.
 */
package com.lansaren.android.model

import com.lansaren.android.base.Float3
import com.lansaren.android.utils.GeneralUtil
import com.lansaren.android.utils.MatrixUtil
import java.io.Serializable

class FeatureModel : Serializable {
    /**
     * Orientation codes and featureType codes are separate sets that share NONE as 0, so a value
     * such as 1 means different things in each.
     */
    companion object {
        const val NONE = 0
        const val ORIENTATION_UP = 1 // 洞口朝上
        const val ORIENTATION_DOWN = 2 // 洞口朝下

        const val MIRROR = 1 // 落地镜
        const val MIRROR_VER = 2 // 立面镜
        const val WINDOW = 3 // 窗户
        const val SCISSORS = 4 // 剪刀墙
        const val SCISSORS_VER = 5
        const val BEARING_WALLS = 6 // 承重墙

    }

    /**
     * Drops the blank tokens left by repeated spaces and puts the first three numbers into indexes
     * 12, 13 and 14 of an identity matrix, ignoring any further numbers, so "1.5  2 3" gives
     * translation (1.5, 2, 3). Fewer than three numbers, or a token that is not a number, throws.
     */
    private fun stringToMatrix(matrix: String): FloatArray {
        val matrixArray = MatrixUtil.identityMatrix()
        val translation = matrix.split(" ")
            .filter { it.isNotEmpty() }
            .map { it.toFloat() }
        matrixArray[12] = translation[0]
        matrixArray[13] = translation[1]
        matrixArray[14] = translation[2]
        return matrixArray
    }

    var featureType: Int = 0 // 特征类型 NONE;MIRROR;WINDOW;SCISSORS;
    var floorIndex: Int = 1
    var sectionIndex: Int = 1
    var featureId: String = ""
    var orientation: Int = ORIENTATION_DOWN
    var localIsInvertedUpDown: Boolean = false
    var matrix1: String = ""
    var matrix2: String = ""
    var matrix3: String = ""
    var matrix4: String = ""
    /**
     * Parsed matrices, where null means the slot has no point; every method here skips null slots.
     */
    var matrixArray1: FloatArray? = null
    var matrixArray2: FloatArray? = null
    var matrixArray3: FloatArray? = null
    var matrixArray4: FloatArray? = null

    init {
        try {
            if (matrix1.isNotEmpty()) {
                matrixArray1 = GeneralUtil.stringToMatrix(matrix1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (matrix2.isNotEmpty()) {
                matrixArray2 = GeneralUtil.stringToMatrix(matrix2)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (matrix3.isNotEmpty()) {
                matrixArray3 = GeneralUtil.stringToMatrix(matrix3)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (matrix4.isNotEmpty()) {
                matrixArray4 = GeneralUtil.stringToMatrix(matrix4)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later writes to that array change
     * this model, then rewrites matrix1 from it.
     */
    fun updateMatrix1(matrixArray: FloatArray) {
        matrixArray1 = matrixArray
        matrix1 = GeneralUtil.Matrix2String(matrixArray)
    }

    fun updateMatrix2(matrixArray: FloatArray) {
        matrixArray2 = matrixArray
        matrix2 = GeneralUtil.Matrix2String(matrixArray)
    }

    fun updateMatrix3(matrixArray: FloatArray) {
        matrixArray3 = matrixArray
        matrix3 = GeneralUtil.Matrix2String(matrixArray)
    }

    fun updateMatrix4(matrixArray: FloatArray) {
        matrixArray4 = matrixArray
        matrix4 = GeneralUtil.Matrix2String(matrixArray)
    }

    /**
     * Key shared by features on the same floor and section; for example, floor 2 and section 3
     * give "2:3".
     */
    fun groupId(): String {
        return "${floorIndex}:${sectionIndex}"
    }

    /**
     * Averages only the slots that are set: a null slot adds 0 to the sums but is left out of
     * count, so x translations of 2 and 4 in two slots give 3. With no slots set it returns the
     * origin instead of dividing by zero.
     */
    fun getMatrixCenter(): Float3 {
        val count = mutableListOf<FloatArray?>(matrixArray1, matrixArray2, matrixArray3, matrixArray4).filterNotNull().size
        if (count == 0)
            return Float3(0F, 0F, 0F)

        val xx = (matrixArray1?.get(12) ?: 0F) +
                (matrixArray2?.get(12) ?: 0F) +
                (matrixArray3?.get(12) ?: 0F) +
                (matrixArray4?.get(12) ?: 0F)

        val xy = (matrixArray1?.get(13) ?: 0F) +
                (matrixArray2?.get(13) ?: 0F) +
                (matrixArray3?.get(13) ?: 0F) +
                (matrixArray4?.get(13) ?: 0F)

        val xz = (matrixArray1?.get(14) ?: 0F) +
                (matrixArray2?.get(14) ?: 0F) +
                (matrixArray3?.get(14) ?: 0F) +
                (matrixArray4?.get(14) ?: 0F)

        return Float3(xx / count, xy / count, xz / count)
    }

    /**
     * Writes the height into index 13 of each set matrix in place, then calls its updateMatrix so
     * the text form follows.
     */
    fun setHeight(height: Float) {
        matrixArray1?.let {
            it[13] = height.toFloat()
            updateMatrix1(it)
        }
        matrixArray2?.let {
            it[13] = height.toFloat()
            updateMatrix2(it)
        }
        matrixArray3?.let {
            it[13] = height.toFloat()
            updateMatrix3(it)
        }
        matrixArray4?.let {
            it[13] = height.toFloat()
            updateMatrix4(it)
        }
    }

    /**
     * Prints one "x y z" line per set slot, in order; a newline is added after a slot only when
     * the next slot is also set.
     */
    fun getMatrixStr(): String {
        val builder = StringBuilder()
        if (matrixArray1 != null) {
            builder.append("${matrixArray1!![12]} ${matrixArray1!![13]} ${matrixArray1!![14]}")
            if (matrixArray2 != null) {
                builder.append("\n")
            }
        }
        if (matrixArray2 != null) {
            builder.append("${matrixArray2!![12]} ${matrixArray2!![13]} ${matrixArray2!![14]}")
            if (matrixArray3 != null) {
                builder.append("\n")
            }
        }
        if (matrixArray3 != null) {
            builder.append("${matrixArray3!![12]} ${matrixArray3!![13]} ${matrixArray3!![14]}")
            if (matrixArray4 != null) {
                builder.append("\n")
            }
        }
        if (matrixArray4 != null) {
            builder.append("${matrixArray4!![12]} ${matrixArray4!![13]} ${matrixArray4!![14]}")
        }
        return builder.toString()
    }

    /**
     * Fills slots in list order, entry 0 into slot 1 and so on. Entries past the fourth are
     * ignored, slots past the list's length keep their old values, and an empty list changes
     * nothing.
     */
    fun setMatrixStr(vector3: List<String>) {
        if (vector3.isNotEmpty()) {
            updateMatrix1(stringToMatrix(vector3[0]))
        }
        if (vector3.size >= 2) {
            updateMatrix2(stringToMatrix(vector3[1]))
        }
        if (vector3.size >= 3) {
            updateMatrix3(stringToMatrix(vector3[2]))
        }
        if (vector3.size >= 4) {
            updateMatrix4(stringToMatrix(vector3[3]))
        }
    }

}

/*
 * Reports one AVIF shoot: a success flag, total cost and count, the encoder message, and the AVIF
 * and JPEG sizes. Equality and hashing cover all six fields.
 */
package com.lansaren.android.device

/**
 * AVIF 拍摄结果
 */
class AvifShootResult(
    val status: Boolean,
    val totalCost: Long,
    val totalCount: Long,
    val enoder_msg: String,
    val avif_size: Float,
    val jpg_size: Float,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AvifShootResult) return false

        if (status != other.status) return false
        if (totalCost != other.totalCost) return false
        if (totalCount != other.totalCount) return false
        if (enoder_msg != other.enoder_msg) return false
        // The float sizes are compared with equals rather than ==, so two NaN sizes count as
        // equal, which keeps this in step with Float hashCode below.
        if (!avif_size.equals(other.avif_size)) return false
        if (!jpg_size.equals(other.jpg_size)) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field folds in as result = 31 * result + its hash, starting from 1 for a true
        // status and 0 for a false one.
        var result = if (status) 1 else 0
        result = 31 * result + totalCost.hashCode()
        result = 31 * result + totalCount.hashCode()
        result = 31 * result + enoder_msg.hashCode()
        result = 31 * result + avif_size.hashCode()
        result = 31 * result + jpg_size.hashCode()
        return result
    }

    override fun toString(): String {
        return "AvifShootResult(status=$status, totalCost=$totalCost, totalCount=$totalCount, enoder_msg=$enoder_msg, avif_size=$avif_size, jpg_size=$jpg_size)"
    }
}

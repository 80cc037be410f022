/*
 * Pairs a fixed integer code with descriptionCn and descriptionEn texts that start empty.
 */
package com.telnevia.lib.gimbal.property

class AutoShutReason(val code: Int) {
    var descriptionCn: String = ""
    var descriptionEn: String = ""
}

/*
 * Holds mutable filter settings: diff and out start at zero, rate at 100 and period at 0.01.
 */
package com.telnevia.lib.gimbal.entity

open class FilterParams {
    var diff = 0f
    var out = 0f
    var rate = 100f
    var period = 0.01f
}

/*
 * Adds maxGear and customCount to Property, both zero by default.
 */
package com.telnevia.lib.gimbal.property

class CustomMotorStrengthProperty : Property() {
    var maxGear = 0

    var customCount = 0
}

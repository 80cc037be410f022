/*
 * Extends Property with a useCmd3E flag and autoMotorValue, which defaults to 30000.
 */
package com.telnevia.lib.gimbal.property

class AutoAdaptionMotorStrengthProperty : Property()  {

    var useCmd3E = false

    var autoMotorValue = 30000
}

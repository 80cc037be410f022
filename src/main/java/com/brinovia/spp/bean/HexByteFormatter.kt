/*
 * Turns one byte into two lowercase hex digits; -1 gives ff.
 */
package com.brinovia.spp.bean

object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence {
        return "%02x".format(value)
    }
}

/*
 * Namespace object holding three nested holder objects, which are empty here.
 */
package com.telnevia.lib.gimbal.protocol

object ProtocolRegistryA {
    object CommandHolder

    object ResponseHolder

    object StatusHolder
}

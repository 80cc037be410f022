/*
 * Declares an empty singleton object that has no members yet.
 */
package com.lansaren.module.device

object RsDeviceManager {

}

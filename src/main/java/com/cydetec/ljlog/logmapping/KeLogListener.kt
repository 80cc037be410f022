/*
 * Callback contract that receives one log message string per keLogPrint call.
 */
package com.cydetec.ljlog.logmapping

public interface KeLogListener {
     fun keLogPrint(keLogMsg: String)
}

/*
 * Holds one log entry as nullable display strings plus a nested ValueBean with its source details;
 * both are Serializable so the detail activity can receive the entry through an Intent extra.
 */
package com.cydetec.ljlog.logmapping

import java.io.Serializable

class KeLogBean:Serializable {
    var keLogLeveStr:String?= null
    var keLogTypeStr:String?= null
    var keLogDesc:String?= null
    var keLogLevelColor:String?= null
    var subType:String?= null
    var value:String?= null
    var valueBean:ValueBean?= null

    inner class ValueBean:Serializable{
       var className:String? = null
       var time:String?= null
       var method:String?= null
       var logDesc:String?= null
       var params:Any?= null
       var threadName:String?= null
    }
}

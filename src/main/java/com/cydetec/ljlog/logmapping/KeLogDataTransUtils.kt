/*
 * Turns numeric code strings into display labels and hex colors, and turns an epoch-millisecond
 * string into date-time text that the list adapter and the detail activity show.
 */
package com.cydetec.ljlog.logmapping

import java.text.SimpleDateFormat
import java.util.Date

class KeLogDataTransUtils {

    companion object {

        /**
         * Parses the string as milliseconds since the epoch, so a non-numeric value makes
         * Long.valueOf throw NumberFormatException; the output uses the device's default time
         * zone.
         */
        fun getLogTimeFormatStr(time: String):String{
            var timeStr = time
            val sdf =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val lcc_time = java.lang.Long.valueOf(timeStr)
            var time = sdf.format(Date(lcc_time))
            return  time
        }

        /**
         * Only "2" and "3" change the label; "1", null and any other code keep the default.
         */
        fun getLevelStr(level:String?):String{
            var levelStr = "常规日志"
            when(level){
              "1" ->{

              }
              "2" ->{
                  levelStr = "警告日志"
              }
              "3" ->{
                  levelStr = "错误日志"
              }
            }
            return levelStr
        }

        fun getLevelColor(level:String?):String{
            // An unknown or null level falls back to the same red as "3".
            var color = "#FF0000"
            when(level){
                "1" ->{
                    color = "#4F4F4F"
                }
                "2" ->{
                    color = "#EE7621"
                }
                "3" ->{
                    color = "#FF0000"
                }
            }
            return color
        }

        fun getTypeStr(type:String):String{
            // Any code outside "2" to "4", including "1", keeps the default label.
            var typeStr = "业务日志"
            when(type){
                "1" ->{

                }
                "2" ->{
                    typeStr = "系统事件"
                }
                "3" ->{
                    typeStr = "基础库"
                }
                "4" ->{
                    typeStr = "网络日志"
                }
            }
            return typeStr
        }
    }
}

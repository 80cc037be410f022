/*
 * Holds one pose sample: a timestamp, an X/Y/Z position and Pitch/Roll/Yaw angles, tied to
 * anchor_id. The property names mirror the sample JSON keys exactly. The coordinates are doubles,
 * but the angles and Time are strings.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
class TrackPoint {
    /**
     * TimeStamp : {"sec":1538823078,"nsec":957000000}
     * TrackPoint : {"X":0.012459080713987348,"Y":-0.04266515698311764,"Z":0.07241673188155937,"Pitch":"-0.010314","Roll":"0.41807","Time":"1540449764.066",
     * "Yaw":"5.8587"}
     * anchor_id : 29A2CD30CB20928B8CDB120D7A444131
     */
    var TimeStamp: Time = Time()
    /**
     * Nullable even though it starts as a zeroed Point, so readers must still check it for null.
     */
    var TrackPoint: Point? = Point()
    var anchor_id: String = ""

    class Point {
        /**
         * X : 0.012459080713987348
         * Y : -0.04266515698311764
         * Z : 0.07241673188155937
         * Pitch : -0.010314
         * Roll : 0.41807
         * Time : 1540449764.066
         * Yaw : 5.8587
         */
        var X = 0.0
        var Y = 0.0
        var Z = 0.0
        var Pitch = ""
        var Roll = ""
        var Time = ""
        var Yaw = ""
    }
}

/*
 * Groups a device's identity (number, manufacturer, product name and version) with two nested
 * records. BoardInfo holds the board's supplier, name and hardware and firmware versions.
 * AntennaInfo holds the antenna type plus offset and variation tables. DeviceInfo.toString embeds
 * the nested toString results in quotes, and a null boardInfo or antennaInfo prints as null.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 设备信息
 */
public final class DeviceInfo {

    public static class BoardInfo {
        public String supplier;
        public String name;
        public String hardwareVersion;
        public String firmwareVersion;

        @Override
        public String toString() {
            AppMethodBeat.i(92042);
            String result = "BoardInfo{" +
                "supplier='" + supplier + '\'' +
                ", name='" + name + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                '}';
            AppMethodBeat.o(92042);
            return result;
        }
    }

    public static class AntennaInfo {
        public String type;
        public float[][] offset;
        public float[][] variation;

        @Override
        public String toString() {
            AppMethodBeat.i(91474);
            String strOff = "";
            String strVar = "";
            // Flattens offset row by row into one comma-terminated string, so row boundaries are
            // lost: offset {{1,2},{3}} gives "1.0,2.0,3.0,". offset, variation and every row must
            // be non-null, because .length is read directly and a null throws
            // NullPointerException.
            for (int i = 0; i < this.offset.length; i++) {
                for (int j = 0; j < this.offset[i].length; j++) {
                    strOff += Float.toString(this.offset[i][j]) + ",";
                }
            }

            // Same flattening for variation; an empty table yields "var=()".
            for (int i = 0; i < this.variation.length; i++) {
                for (int j = 0; j < this.variation[i].length; j++) {
                    strVar += Float.toString(this.variation[i][j]) + ",";
                }
            }
            String result = "AntennaInfo{" +
                "type='" + type + '\'' +
                ", off=(" + strOff + ")" +
                ", var=(" + strVar + ")" +
                '}';
            AppMethodBeat.o(91474);
            return result;
        }
    }

    public String deviceNo;
    public String manufacturer;
    public String productName;
    public String productVersion;

    public BoardInfo boardInfo;
    public AntennaInfo antennaInfo;

    @Override
    public String toString() {
        AppMethodBeat.i(92222);
        String result = "DeviceInfo{" +
            "deviceNo='" + deviceNo + '\'' +
            ", manufacturer='" + manufacturer + '\'' +
            ", productName='" + productName + '\'' +
            ", productVersion='" + productVersion + '\'' +
            ", boardInfo='" + boardInfo + '\'' +
            ", antennaInfo='" + antennaInfo + '\'' +
            '}';
        AppMethodBeat.o(92222);
        return result;
    }
}

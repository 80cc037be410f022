/*
 * Holds camera system information parsed from a JSON reply: battery, storage space, memory state
 * and charging state. parse returns null when there is no JSON and otherwise fills every field,
 * using 0 for missing numbers.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.connection.JsonResponse;

import org.json.JSONObject;

public class HZSystemInfoModel {

    // Charging
    public static enum ChargingState {
        kReady(1),
        kCharging(2),
        kChargingCompleted(3),
        kCalculating(4);

        private final int mValue;

        ChargingState(int value) {
            mValue = value;
        }

        /**
         * Values outside 1 to 3 all map to kCalculating, so 4, 0 or 7 give the same state.
         */
        public static ChargingState fromValue(int value) {
            ChargingState state = kCalculating;

            if (value == ChargingState.kReady.getValue()) state = kReady;
            else if (value == ChargingState.kCharging.getValue()) state = ChargingState.kCharging;
            else if (value == ChargingState.kChargingCompleted.getValue())
                state = ChargingState.kChargingCompleted;

            return state;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * parse overrides this 1 with 0 when StateOfCharge is missing.
     */
    public int batteryLevel = 1;
    public int freeSpace = 0;
    public int fullSpace = 0;

    public int memoryState;

    /**
     * Null until parse sets it.
     */
    public ChargingState chargingState;

    public static HZSystemInfoModel parse(JsonResponse response) {
        HZSystemInfoModel r = null;
        if (response != null && response.json != null) {
            r = new HZSystemInfoModel();
            JSONObject json = response.json;
            r.batteryLevel = json.optInt("StateOfCharge", 0);//电量
            r.fullSpace = json.optInt("memoryfullspace", 0);//磁盘容量
            r.freeSpace = json.optInt("memoryfreespace", 0);//剩余空间
            r.memoryState = json.optInt("StateOfmemory", 0);
            // A missing key defaults to 4, which maps to kCalculating.
            int cs = json.optInt("ChargingStatus", 4);//充电状态
            r.chargingState = ChargingState.fromValue(cs);
        }
        return r;
    }

}

/*
 * Holds one satellite's reading and files its signal strength under the L1, L2 or L5 band chosen
 * from the system type and signal id.
 */
package com.velvavio.rtk;

public class SatelliteInfo {
    /**
     * -1 means no reading on that band. set() never clears these fields, so an object that is
     * reused keeps its earlier band values.
     */
    public int L1 = -1;
    public int L2 = -1;
    public int L5 = -1;

    public int satType = 0;
    public int isUsed;
    public int signalid = 0;
    public int prn, azi = -1, snr = -1;
    public int elev;

    public SatelliteInfo(int type, int isUsed, int signalid, int prn, int elev, int azi, int snr) {
        set(type, isUsed, signalid, prn, elev, azi, snr);
    }

    public SatelliteInfo() {
    }

    public void set(int type, int isUsed, int signalid, int prn, int elev, int azi, int snr) {
        this.satType = type;
        this.isUsed = isUsed;
        this.signalid = signalid;
        this.prn = prn;
        this.elev = elev;
        this.azi = azi;
        this.snr = snr;

        // map the signal id to a frequency band for each satellite system
        if (1 == satType) { //gps
            // GPS ids 1-3 go to L1, 4-6 to L2 and 7-8 to L5; an id of 0 or above 8 sets no band.
            if (signalid > 0 && signalid <= 3) { //L1
                L1 = snr;
            } else if (signalid > 3 && signalid <= 6) { //L2
                L2 = snr;
            } else if (signalid > 6 && signalid <= 8) { //L5
                L5 = snr;
            }
        }
        if (2 == satType) { //北斗
            // Only id 1 goes to L1; every other id, including 0, goes to L2.
            if (signalid > 0 && signalid <= 1) { //L1
                L1 = snr;
            } else { //L2
                L2 = snr;
            }
        }
        if (3 == satType) {//GALILEO
            if (signalid > 0 && signalid <= 2) { //L5
                L5 = snr;
            } else {
                L1 = snr;
            }
        }
        if (4 == satType) {//QZSS
            if (signalid == 1 || signalid == 9) { //L1
                L1 = snr;
            } else { //L2
                L2 = snr;
            }
        }
        // Type 5 and any unlisted type leave all bands at their previous values.
        if (6 == satType) {//SBAS
            L5 = snr;
        }

    }
}

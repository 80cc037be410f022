package com.telnevia.lib.gimbal.property;

/**
 * 设备型号字符串常量。
 *
 */
public interface Model {

    // ELLA
    String ELLA = "ELLA";


    // PocketV
    String POCKET_V = "PocketV";

    // VLOGmini
    String VLOG_MINI = "VLOGmini";

    // G6
    String G6 = "G6";

    // G6 Max
    String G6MAX = "G6Max";
    // G6Plus
    String G6_PLUS = "G6 Plus";

    // G360
    String G360 = "G360";

    // MVG220
    String MVG220 = "MVG220";

    // MVG220FF
    String MVG220FF = "MVG220FF";

    // MVG460
    String MVG460 = "MVG460";

    // MVG460FFR
    String MVG460FFR = "MVG460FFR";

    // G5
    String G5 = "G5";

    // G5GS
    String G5GS = "G5GS";

    // Vimble C
    String VIMBLE_C = "Vimble C";

    // SPG Live
    String SPG_LIVE = "SPG Live";

    // SPG Plus
    String SPG_PLUS = "SPG Plus";

    // SPG C
    String SPG_C = "SPG C";

    // Smart Stabilizer
    String SMART_STABILIZER = "Smart Stabilizer";

    // SMVMBL
    String SMVMBL = "SMVMBL";


    // SPG
    String SPG = "SPG";

    // PocketV2
    String POCKET_V2 = "PocketV2";

    // SPG2
    String SPG2 = "SPG2";

    // WG2
    String WG2 = "WG2";

    // WESEE
    String WESEE = "WESEE";

    // WG2X
    String WG2X = "WG2X";
    // A1000
    String A1000 = "a1000";
    // VB01
    String VB01 = "VB01";
    // Vimble2
    String VIMBLE2 = "Vimble2";
    // Vimble2S
    String VIMBLE2S = "Vimble2S";
    // Vimble2A
    String VIMBLE2A = "Vimble2A";
    // Vimble3
    String VIMBLE3 = "Vimble3";
    // Vimble2S-DFH
    String VIMBLE2S_DFH = "Vimble2S-DFH";


    // A2000
    String A2000 = "a2000";

    // AK2000
    String AK2000= "AK2000";

    // AK2000C
    String AK2000C= "AK2000C";

    // AK2000S
    String AK2000S = "AK2000S";

    // AK4500
    String AK4500 = "AK4500";

    // MG
    String MG = "MG";

    // AK4000
    String AK4000 = "AK4000";


    // REMOTE
    String REMOTE = "REMOTE";

}

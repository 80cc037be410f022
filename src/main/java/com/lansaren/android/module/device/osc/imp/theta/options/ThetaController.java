/*
 * Holds the list of supported device names with their spaces removed, one shared instance, and two
 * public static camera fields that start null and can be reassigned from anywhere.
 */
package com.lansaren.android.module.device.osc.imp.theta.options;

import java.util.Arrays;
import java.util.List;

public class ThetaController {

    public static final List<String> supportedDeviceNames = Arrays.asList(
            "RICOH THETA S".replace(" ", ""),
            "RICOH THETA SC".replace(" ", ""),
            "RICOH THETA SC2".replace(" ", ""),
            "RICOH THETA V".replace(" ", ""),
            "RICOH THETA Z1".replace(" ", ""));

    public static final ThetaController instance = new ThetaController();

    public static String cameraModel = null;
    public static String cameraName = null;
}

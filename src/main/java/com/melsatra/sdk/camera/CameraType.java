/*
 * Maps each known camera model to its display name string, with UNKNOWN as the fallback for any
 * name that does not match.
 */
package com.melsatra.sdk.camera;

public enum CameraType {

    /**
     * Insta360 One
     */
    ONE("Insta360 ONE"),

    /**
     * Insta360 One2
     */
    ONEX("Insta360 One2"),

    /**
     * Insta360 EVO
     */
    EVO("Insta360 EVO"),

    /**
     * Insta360 OneR
     */
    AKIKO("Insta360 OneR"),

    /**
     * Insta360 Go
     */
    GO("Insta360 Go"),

    /**
     * Insta360 Nano S
     */
    NANOS("Insta360 Nano S"),

    /**
     * 未知
     */
    UNKNOWN("");

    public final String type;

    CameraType(String type) {
        this.type = type;
    }

    /**
     * A linear scan with case-sensitive equals, so a null, misspelled or differently cased name
     * yields UNKNOWN.
     */
    public static CameraType getForType(String type) {
        for (CameraType cameraType : CameraType.values()) {
            if (cameraType.type.equals(type)) {
                return cameraType;
            }
        }
        return UNKNOWN;
    }

}

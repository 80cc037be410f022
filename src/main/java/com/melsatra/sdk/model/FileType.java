package com.melsatra.sdk.model;

/**
 * File type
 */
public enum FileType {

    /**
     * Un-panorama file
     */
    UNPANORAMA,

    /**
     * VR180 file
     */
    VR180,

    /**
     * VR360 file
     */
    VR360,

    /**
     * Fish-eye file
     */
    FISH_EYE
}

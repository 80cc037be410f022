package com.lansaren.rsscenekit_module.RSSceneKit.Material;

/**
 * How a material responds to light.
 */
public class SCNLightingModel {

    public enum LightingModel {
        /** No lighting model is applied. */
        none
    }
}

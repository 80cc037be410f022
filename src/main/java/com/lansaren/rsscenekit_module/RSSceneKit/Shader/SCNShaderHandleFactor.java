/*
 * Names one shader input and marks whether it is a uniform or an attribute.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Shader;

public class SCNShaderHandleFactor {
    public enum PropertyType {
        uniform,
        attribute
    }

    public SCNShaderHandleFactor(PropertyType propertyType, String name){
        this.propertyType = propertyType;
        this.name = name;
    }
    public PropertyType propertyType;
    public String name;
}

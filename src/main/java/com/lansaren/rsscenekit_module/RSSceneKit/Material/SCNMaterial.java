/*
 * Pairs a material value (a color or a bitmap) with a lighting model, a name and a GL texture id,
 * where -1 means no texture has been assigned. Validity and changed-flag checks are delegated to
 * the single property object. When the material is finalized, any assigned texture id is deleted
 * through the texture manager.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Material;

import android.graphics.Bitmap;

import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNColor;
import com.lansaren.rsscenekit_module.RSSceneKit.util.SCNTextureManager;

public class SCNMaterial{
    public String name = "";
    public SCNMaterialProperty property = new SCNMaterialProperty();
    public SCNLightingModel.LightingModel lightingModel = SCNLightingModel.LightingModel.none;
    public int textureId = -1;

    public SCNMaterial(){
        property.setValue(new SCNColor(1, 1, 1, 1));
    }

    @Override
    public SCNMaterial clone() {
        // The copy starts with no texture, and its default white value is then replaced by the
        // same contents object, so a bitmap or color is shared with the source rather than
        // duplicated.
        SCNMaterial material = new SCNMaterial();
        material.textureId = -1;
        material.name = name + "_clone";
        material.lightingModel = lightingModel;
        material.property.setValue(property.getContents());
        return material;
    }

    /**
     * 獲取 Texture Id
     */
    public int getTextureId() {
        return textureId;
    }

    /**
     * 獲取材質属性
     */
    public SCNMaterialProperty getValidProperty(){
        if(property != null && property.isValid()){
            return property;
        }else{
            return null;
        }
    }

    /**
     * 判斷属性值是否有变化
     */
    public boolean isChanged(){
        return property.isChanged();
    }

    /**
     * 設置属性变化标志位
     * @param changed : 是否有变化
     */
    public void setChanged(boolean changed){
        property.setChanged(changed);
    }

    /**
     * 設置 Texture Id
     * @param textureId
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Only a real texture id is released; -1, the unassigned marker, is skipped.
        if(textureId != -1){
            SCNTextureManager.deleteTexture(textureId);
        }
    }

    /**
     * 创建材质
     * @param bitmap
     */
    public SCNMaterial(Bitmap bitmap){
        // This constructor does not chain to the no-argument one, so the white default is never
        // set; the property itself already exists from its field initializer.
        property.setValue(bitmap);
    }
}

package com.lansaren.rsscenekit_module.RSSceneKit.Material;

import android.graphics.Bitmap;

import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNColor;

public class SCNMaterialProperty {
    public interface Observer{
        void onChanged();
    }

    public boolean changed = false;
    public Object value;
    public Observer observer;

    /**
     * 判断属性值是否有效
     * @return 属性值是否有效
     */
    public boolean isValid() {
        if(this.value == null){
            return false;
        }else{
            return this.value instanceof SCNColor || this.value instanceof Bitmap;
        }
    }

    /**
     * 获得属性
     * @return 属性值
     */
    public Object getContents() {
        return this.value;
    }

    /**
     * 判断属性值是否有变化
     * @return 属性是否改变
     */
    public boolean isChanged() {
        return this.changed;
    }

    /**
     * 设置通知是否改变
     * @param changed 是否改变
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * 设置属性值
     * @param object : 属性值
     */
    public void setValue(Object object){
        // The observer runs before the new value is stored, so getContents() inside onChanged still
        // returns the old one.
        if(observer!=null){
            observer.onChanged();
        }
        this.value = object;
        // Every set marks the property changed, even when the same value is passed again;
        // setChanged(false) clears it.
        this.changed = true;
    }
}

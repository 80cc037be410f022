package com.lansaren.rsscenekit_module.RSSceneKit.SCNAction;

import android.graphics.Bitmap;

import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3;

/**
 * value holds the payload for type: a Bitmap for TEXTURE, an SCNVector3 for MOVETO, and a Float
 * for OPACITY and SCALE.
 */
public class SCNAction<T> {
    public enum ACTIONTYPE {
        MOVETO,
        MOVEBY,
        ROTATE,
        SCALE,
        TEXTURE,
        OPACITY,
    }

    public enum REPEATMODE {
        NONE,
        RESTART,
        REVERSE
    }

    public interface ActionCallback {
        void onComplete();
    }

    public long duration;
    public REPEATMODE repeatMode = REPEATMODE.NONE;
    public int repeatCount = 0;
    public ACTIONTYPE type;
    public T value;

    public SCNAction(long duration, ACTIONTYPE type, T value) {
        this.duration = duration;
        this.type = type;
        this.value = value;
    }

    /**
     * 更新纹理事件
     * @param bitmap 纹理
     * @param duration 时长
     * @return 返回 SCNAction 更新
     */
    public static SCNAction createTextureAction(Bitmap bitmap, long duration) {
        // The factories return a raw SCNAction, so callers check type before casting value.
        return new SCNAction(duration, ACTIONTYPE.TEXTURE, bitmap);
    }

    /**
     * 移动事件
     * @param position 位置
     * @param duration 时长
     * @return 返回 SCNAction 更新
     */
    public static SCNAction createMoveToAction(SCNVector3 position, long duration) {
        return new SCNAction(duration, ACTIONTYPE.MOVETO, position);
    }

    /**
     * 透明度更新事件
     * @param opacity 透明度
     * @param duration 时长
     * @return 返回 SCNAction 更新
     */
    public static SCNAction createOpacityAction(float opacity, long duration) {
        // The float opacity is boxed to a Float, the same value type the scale action uses.
        return new SCNAction(duration, ACTIONTYPE.OPACITY, opacity);
    }

    /**
     * 缩放更新事件
     * @param scale 缩放倍率
     * @param duration 时长
     * @return 返回 SCNAction 更新
     */
    public static SCNAction createScaleAction(Float scale, long duration) {
        return new SCNAction(duration, ACTIONTYPE.SCALE, scale);
    }
}

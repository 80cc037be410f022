/*
 * Plain data holder for a mixed trajectory: its save url, frame rate, covered panorama angle
 * (default 360) and a temporary cache path, exposed through getters.
 */
package com.melsatra.arvbmg.bulletmotion;

public class BulletMixInfo {
    /**
     * 弹道保存地址
     */
    public String url;
    public int fps;
    /**
     * 弹道覆盖全景图的角度
     */
    public float angle = 360.0f;
    /**
     * 临时存储路径
     */
    public String cachePath;

    public String getUrl() {
        return url;
    }

    public int getFps() {
        return fps;
    }

    public float getAngle() {
        return angle;
    }

    public String getCachePath() {
        return cachePath;
    }

    @Override
    public String toString() {
        // cachePath is not included in the string form.
        return "BulletMixInfo{" +
                "url='" + url + '\'' +
                ", fps=" + fps +
                ", angle=" + angle +
                '}';
    }
}

package com.melsatra.sdk.api.temp;

/**
 * 保存单镜头的信息
 */
public interface IFishEyeLens {
    /**
     *
     * @param incident
     * @return 根据入射角度，获取出射角度；
     */
    double map(double incident);

    /**
     *
     * @return 获取焦点X的位置
     */
    float getCenterX();

    /**
     *
     * @return 获取焦点Y的位置
     */
    float getCenterY();
    /**
     *
     * @return 获取镜头所在半径
     */
    float getCenterR();
    /**
     *
     * @return 获取投影在yaw轴上的转角
     */
    float getYawAngle();
    /**
     *
     * @return 获取投影在pitch轴上的转角
     */
    float getPitchAngle();
    /**
     *
     * @return 获取投影在roll轴上的转角
     */
    float getRollAngle();
    /**
     *
     * @return 镜头拍摄时图片的宽度
     */
    int getOriginWidth();
    /**
     *
     * @return 镜头拍摄时图片的高度
     */
    int getOriginHeight();
    /**
     *
     * @return 镜头所对应的Version
     */
    int getLenVersion();

    /**
     *
     * @return 镜头偏移数据的版本号
     */
    int getOffsetVersion();

    /**
     *
     * @return 获取镜头的视野角度
     */
    int getFieldOfView();

    /**
     * 获取融合的边的宽度
     */
    float getBlendWidth();

    /**
     * 设置CenterX
     * @param centerX
     */
    void setCenterX(float centerX);

    /**
     * 设置CenterY
     * @param centerY
     */
    void setCenterY(float centerY);

    /**
     * 设置CenterR
     * @param centerR
     */
    void setCenterR(float centerR);

    /**
     * 设置yawAngle
     * @param yawAngle
     */
    void setYawAngle(float yawAngle);

    /**
     * 设置PitchAngle
     * @param pitchAngle
     */
    void setPitchAngle(float pitchAngle);

    /**
     * 设置RollAngle
     * @param rollAngle
     */
    void setRollAngle(float rollAngle);

    /**
     * 设置OriginWidth
     * @param originWidth
     */
    void setOriginWidth(int originWidth);

    /**
     * 设置OriginHeight
     * @param originHeight
     */
    void setOriginHeight(int originHeight);

    /**
     * Returns the five polynomial coefficients used by map(), highest power first. Every shown
     * implementation ends with a zero constant term, so map(0) returns 0. The caller gets the
     * lens's own array, not a copy, so edits made through it change later map() results.
     */
    double[] getMapParams();
}

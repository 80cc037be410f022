/*
 * Small vector and matrix helpers, with translation read from and written to m30, m31 and m32,
 * array indices 12 to 14.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Struct;

public class SCNStructUtil {
    /**
     * 两点距离
     * @param p1 p1
     * @param p2 p2
     * @return 两点距离
     */
    public static float distance(SCNVector3 p1, SCNVector3 p2){
        // Euclidean distance; for example, (0, 0, 0) and (3, 4, 0) give sqrt(9 + 16) = 5.
        float dis = (float) Math.abs(Math.sqrt(
                (p1.x-p2.x) * (p1.x-p2.x) +
                (p1.y-p2.y) * (p1.y-p2.y) +
                (p1.z-p2.z) * (p1.z-p2.z)
        ));
        return dis;
    }

    public static SCNVector3 getTranslation(SCNMatrix4 m){
        return new SCNVector3(m.m30, m.m31, m.m32);
    }

    /**
     * 设置移动矩阵
     * @param m 源矩阵
     * @param t 设置移动向量
     * @return 修改后的矩阵
     */
    public static SCNMatrix4 setTranslation(SCNMatrix4 m, SCNVector3 t){
        // Mutates the given matrix in place and returns that same instance.
        m.m30 = t.x;
        m.m31 = t.y;
        m.m32 = t.z;
        return m;
    }

    /**
     * Twelve rotation axis orders: six with three distinct axes and six that repeat the first
     * axis.
     */
    public enum RotSeq {
        zyx,
        zyz,
        zxy,
        zxz,
        yxz,
        yxy,
        yzx,
        yzy,
        xyz,
        xyx,
        xzy,
        xzx,
    }
}

/*
 * Sixteen-float matrix whose fields map to a flat array in the order m00..m03, m10..m13, m20..m23,
 * m30..m33. Indices 0 to 15 thus follow that order, which is the layout android.opengl.Matrix
 * reads as column-major. Each operation converts to an array, runs a Matrix routine, and copies
 * the result back into the fields.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Struct;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

public class SCNMatrix4 {

    public SCNMatrix4(){

    }

    public SCNMatrix4(float[] m){
        // A null or wrong-length array is ignored, leaving every field at 0.
        if(m == null || m.length != 16){
            return;
        }

        m00 = m[0];
        m01 = m[1];
        m02 = m[2];
        m03 = m[3];
        m10 = m[4];
        m11 = m[5];
        m12 = m[6];
        m13 = m[7];
        m20 = m[8];
        m21 = m[9];
        m22 = m[10];
        m23 = m[11];
        m30 = m[12];
        m31 = m[13];
        m32 = m[14];
        m33 = m[15];

    }

    public float m00;

    public float m10;

    public float m20;

    public float m30;

    public float m01;

    public float m11;

    public float m21;

    public float m31;

    public float m02;

    public float m12;

    public float m22;

    public float m32;

    public float m03;

    public float m13;

    public float m23;

    public float m33;

    /**
     * 矩阵相乘
     * @param pLeftMatrix : 左矩阵
     * @param pRightMatrix : 右矩阵
     * @return 返回相乘得到的矩阵
     */
    public static SCNMatrix4 multiply(@NonNull SCNMatrix4 pLeftMatrix, @NonNull SCNMatrix4 pRightMatrix){
        float[] leftMatrix = pLeftMatrix.toArray();
        float[] rightMatrix = pRightMatrix.toArray();
        float[] result = new float[16];
        // multiplyMM computes left × right into a fresh array, which keeps the output from
        // overlapping either input.
        Matrix.multiplyMM(result, 0, leftMatrix, 0, rightMatrix, 0);
        return new SCNMatrix4(result);
    }

    /**
     * 缩放矩阵
     * @param scale : 缩放
     */
    public void scale(SCNVector3 scale){
        float[] m = toArray();
        // scaleM multiplies the first three array columns by x, y and z; for example, identity
        // scaled by (2, 3, 4) becomes m00=2, m11=3, m22=4.
        Matrix.scaleM(m, 0, scale.x, scale.y, scale.z);
        m00 = m[0];
        m01 = m[1];
        m02 = m[2];
        m03 = m[3];
        m10 = m[4];
        m11 = m[5];
        m12 = m[6];
        m13 = m[7];
        m20 = m[8];
        m21 = m[9];
        m22 = m[10];
        m23 = m[11];
        m30 = m[12];
        m31 = m[13];
        m32 = m[14];
        m33 = m[15];
    }

    /**
     * 转换为一维数组
     */
    public float[] toArray(){
        // A new array is built on every call, so writing into it never changes the matrix.
        float m[] = {
                m00,m01,m02,m03,
                m10,m11,m12,m13,
                m20,m21,m22,m23,
                m30,m31,m32,m33
        };
        return m;
    }

    /**
     * 矩阵初始化
     */
    public SCNMatrix4 setIdentity(){
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);

        m00 = m[0];
        m01 = m[1];
        m02 = m[2];
        m03 = m[3];
        m10 = m[4];
        m11 = m[5];
        m12 = m[6];
        m13 = m[7];
        m20 = m[8];
        m21 = m[9];
        m22 = m[10];
        m23 = m[11];
        m30 = m[12];
        m31 = m[13];
        m32 = m[14];
        m33 = m[15];

        // Returning this lets a fresh matrix be created and reset in one expression.
        return this;
    }
}

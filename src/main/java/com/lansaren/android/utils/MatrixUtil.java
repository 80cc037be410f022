/*
 * Maps between touch coordinates and world space for OpenGL rendering, using 16-element
 * column-major matrices handled by android.opengl.Matrix and GLU. A screen-to-world query goes
 * from screenPointTo* into intersectRay*, which calls unproject twice, at depths 0 and 1, to get
 * two points on the ray under the touch, then intersects that ray with a fixed plane.
 * worldToScreen goes the other way: it projects a world point and maps it to pixels with the
 * origin at the top left. Helpers build, invert, multiply, print and transpose matrices, and the
 * trailing methods delegate, some swapping their matrix arguments into the callee's order.
 */
package com.lansaren.android.utils;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;

import com.lansaren.android.base.Float2;
import com.lansaren.android.base.Float3;

public class MatrixUtil {
    public static String transposeMatrixString(float[] matrix){
        if (null == matrix) return "";
        // Works on the printed form: each of the four lines holds four consecutive array elements,
        // and split drops the empty string after the final newline.
        String origStr = matrixToString(matrix);
        float[] transposedMatrix4 = new float[16];
        float[][] matrix4x4 = new float[4][4];
            // 解析矩阵字符串
        String[] lines = origStr.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split(" ");
            for (int j = 0; j < parts.length; j++) {
                // Storing part j of line i at [j][i] and then flattening row by row sets
                // result[4i+j] = matrix[4j+i], which is a transpose; e.g. matrix[1] lands in
                // result[4].
                matrix4x4[j][i] = Float.parseFloat(parts[j]);
            }
        }
        for (int i = 0; i < matrix4x4.length; i++) {
            for (int j = 0; j < matrix4x4[i].length; j++) {
                transposedMatrix4[i * 4 + j] = matrix4x4[i][j];
            }
        }
        return matrixToString(transposedMatrix4);
    }

    public static String matrixToString(float[] matrix){
        StringBuilder sBuilder = new StringBuilder();
        if (null == matrix) return "";
        int rows = matrix.length;
        for (int i = 0; i < rows; i++) {
            sBuilder.append(matrix[i]);
            // Every fourth element is followed by a newline and the rest by a space, so 16
            // elements print as four lines, each one column of a column-major matrix.
            if ((i+1) % 4 == 0){
                sBuilder.append("\n");
            }else {
                sBuilder.append(" ");
            }
        }
        return sBuilder.toString();
    }
    /**
     * 获取标准单位矩阵
     *
     * @return matrix
     */
    public static float[] identityMatrix() {
        // A new array is built on each call, so callers such as translationMatrix may change it in
        // place.
        return new float[]{
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1,
        };
    }

    public static Boolean invertMatrix(float[] matrix,float[] outMatrix){
        // invertM writes the inverse into outMatrix and returns false when the matrix cannot be
        // inverted; the result is boxed to Boolean.
        return Matrix.invertM(outMatrix, 0, matrix, 0);
    }

    /**
     * 屏幕二维坐标点对应 y = y0 平面上的位置。
     *
     * @param touchX 屏幕坐标X
     * @param touchY 屏幕坐标Y
     * @param projectionMatrix 透视矩阵
     * @param viewMatrix 视角矩阵
     * @param width 视口宽
     * @param height 视口高
     * @param y0 平面高度 y 坐标
     * @return 世界坐标点（X,Z）
     */
    public static float[] intersectRayAtY(float touchX, float touchY,
                                                 float[] projectionMatrix, float[] viewMatrix, int width, int height,float y0) {
        // Depths 0 and 1 give the points where the ray under the touch meets the near and far
        // planes.
        float[] nearPoint = unproject(touchX, touchY, 0, projectionMatrix, viewMatrix, width, height);
        float[] farPoint = unproject(touchX, touchY, 1, projectionMatrix, viewMatrix, width, height);

        // Solves nearY + t * (farY - nearY) = y0; e.g. nearY 2, farY -8 and y0 0 give t 0.2. If
        // both ends have the same Y, the float division yields Infinity or NaN, not an exception.
        float t = (y0 - nearPoint[1]) / (farPoint[1] - nearPoint[1]);

        float[] intersection = new float[2];
        // Returns X and Z of the hit point, since its Y equals y0 by construction.
        intersection[0] = nearPoint[0] + t * (farPoint[0] - nearPoint[0]);
        intersection[1] = nearPoint[2] + t * (farPoint[2] - nearPoint[2]);

        return intersection;
    }

    /**
     * 屏幕二维坐标点对应 y = 0 平面上的位置。
     *
     * @param touchX 屏幕坐标X
     * @param touchY 屏幕坐标Y
     * @param projectionMatrix 透视矩阵
     * @param viewMatrix 视角矩阵
     * @param width 视口宽
     * @param height 视口高
     * @return 世界坐标点（X,Z）
     */
    public static float[] intersectRayYZeroPlane(float touchX, float touchY,
                                              float[] projectionMatrix, float[] viewMatrix, int width, int height) {

        float[] nearPoint = unproject(touchX, touchY, 0, projectionMatrix, viewMatrix, width, height);
        float[] farPoint = unproject(touchX, touchY, 1, projectionMatrix, viewMatrix, width, height);

        // Same as intersectRayAtY with y0 fixed at 0.
        float t = (0.0F - nearPoint[1]) / (farPoint[1] - nearPoint[1]);

        float[] intersection = new float[2];
        intersection[0] = nearPoint[0] + t * (farPoint[0] - nearPoint[0]);
        intersection[1] = nearPoint[2] + t * (farPoint[2] - nearPoint[2]);

        return intersection;
    }

    /**
     * 屏幕二维坐标点对应 z = 0 平面上的位置。
     *
     * @param touchX 屏幕坐标X
     * @param touchY 屏幕坐标Y
     * @param projectionMatrix 透视矩阵
     * @param viewMatrix 视角矩阵
     * @param width 视口宽
     * @param height 视口高
     * @return 世界坐标点（X,Y）
     */
    public static float[] intersectRayZZeroPlane(float touchX, float touchY,
                                                 float[] projectionMatrix, float[] viewMatrix, int width, int height) {
        float[] nearPoint = unproject(touchX, touchY, 0, projectionMatrix, viewMatrix, width, height);
        float[] farPoint = unproject(touchX, touchY, 1, projectionMatrix, viewMatrix, width, height);

        // Here the ray is cut by Z = 0, so t is solved on the Z component and X and Y are
        // returned.
        float t = (0.0F - nearPoint[2]) / (farPoint[2] - nearPoint[2]);

        float[] intersection = new float[2];
        intersection[0] = nearPoint[0] + t * (farPoint[0] - nearPoint[0]);
        intersection[1] = nearPoint[1] + t * (farPoint[1] - nearPoint[1]);

        return intersection;
    }

    /**
     * 屏幕二维坐标点对应 y = 0 平面上的位置。
     *
     * @param width 视口宽
     * @param height 视口高
     * @param touchX 屏幕坐标X
     * @param touchY 屏幕坐标Y
     * @param modelMatrix 模型视图矩阵
     * @param projectionMatrix 透视矩阵
     * @return 世界坐标点（X,Z）
     */
    public static Float2 screenPointToYZeroPlane(int width, int height, float touchX, float touchY,
                                                 float[] modelMatrix, float[] projectionMatrix) {
        // The callee takes the projection matrix before modelMatrix, so the arguments are
        // reordered here; res holds X then Z.
        float[] res = intersectRayYZeroPlane(touchX, touchY, projectionMatrix, modelMatrix, width, height);
        return new Float2(res[0], res[1]);
    }

    /**
     * 屏幕二维坐标点对应 z = 0 平面上的位置。
     *
     * @param width 视口宽
     * @param height 视口高
     * @param touchX 屏幕坐标X
     * @param touchY 屏幕坐标Y
     * @param modelMatrix 模型视图矩阵
     * @param projectionMatrix 透视矩阵
     * @return 世界坐标点（X,Y）
     */
    public static Float2 screenPointToZZeroPlane(int width, int height, float touchX, float touchY,
                                                 float[] modelMatrix, float[] projectionMatrix){
        // Same reordering as above; here res holds X then Y.
        float[] res = intersectRayZZeroPlane(touchX, touchY, projectionMatrix, modelMatrix, width, height);
        return new Float2(res[0], res[1]);
    }

    public static Float3 worldToScreen(int width, int height, float worldX, float worldY, float worldZ,
                                       float[] modelMatrix, float[] projectionMatrix) {
        float[] combinedMatrix = new float[16];
        // multiplyMM(result, lhs, rhs) gives projection * model, so a column vector is transformed
        // by the model matrix first.
        Matrix.multiplyMM(combinedMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        float[] vector = new float[4];

        vector[0] = worldX;
        vector[1] = worldY;
        vector[2] = worldZ;
        vector[3] = 1.0f;
        Float3 screenPoint = new Float3();
        // With column-major storage, row r sits at indices r, r+4, r+8 and r+12, so x, y and w use
        // rows 0, 1 and 3; the z row is not computed and the Float3's z is not set here.
        screenPoint.x = vector[0] * combinedMatrix[0] + vector[1] * combinedMatrix[4] + vector[2] * combinedMatrix[8] + vector[3] * combinedMatrix[12];
        screenPoint.y = vector[0] * combinedMatrix[1] + vector[1] * combinedMatrix[5] + vector[2] * combinedMatrix[9] + vector[3] * combinedMatrix[13];
        float w = vector[0] * combinedMatrix[3] + vector[1] * combinedMatrix[7] + vector[2] * combinedMatrix[11] + vector[3] * combinedMatrix[15];

        // Perspective divide into normalized device coordinates, -1..1 for visible points.
        screenPoint.x /= w;
        screenPoint.y /= w;

        // Maps -1..1 to 0..1; e.g. NDC (0, 0) becomes (0.5, 0.5), the viewport centre.
        screenPoint.x = (screenPoint.x + 1) * 0.5f;
        screenPoint.y = (screenPoint.y + 1) * 0.5f;

        screenPoint.x *= width;
        // Flips Y so pixel 0 is the top edge: NDC y 1 gives 0 and NDC y -1 gives height.
        screenPoint.y = height - screenPoint.y * height;

        return screenPoint;
    }

    public static float[] unproject(float winx, float winy, float winz,
                                     float[] invertedMatrix,float[] model,
                                     int width, int height) {
        int[] viewport = {0, 0, width, height};
        float[] transformed = new float[4];
        float[] result = new float[3];
        // viewport[3] - winy turns a top-left-origin touch Y into a bottom-left window Y, e.g. 100
        // becomes 900 with height 1000. The two matrices go to gluUnProject in the order received.
        if (GLU.gluUnProject(winx, viewport[3] - winy, winz,
                invertedMatrix, 0,
                model, 0,
                viewport, 0,
                transformed, 0) == GLES20.GL_TRUE) {
            // gluUnProject writes four components, so dividing by the fourth gives the 3D point.
            result[0] = transformed[0] / transformed[3];
            result[1] = transformed[1] / transformed[3];
            result[2] = transformed[2] / transformed[3];
            return result;
        }
        // If gluUnProject reports failure, the result stays (0, 0, 0).
        return result;
    }

    public static float[] translationMatrix(float x, float y, float z){
        float[] trans = MatrixUtil.identityMatrix();
        // translateM on the identity sets elements 12, 13 and 14 to x, y and z, giving a pure
        // translation.
        Matrix.translateM(trans, 0, x, y, z);
        return trans;
    }
    /**
     * Computes left * right into resultMatrix, which needs 16 elements; android.opengl.Matrix
     * leaves the result undefined if resultMatrix overlaps an input.
     */
    public static void multiplyMatrices(float[] resultMatrix, float[] leftMatrix, float[] rightMatrix) {
        // 调用 Android OpenGL 提供的矩阵乘法函数
        Matrix.multiplyMM(resultMatrix, 0, leftMatrix, 0, rightMatrix, 0);
    }

    public static float[] getIdentityMatrix() {
        // This and the next two methods only delegate.
        return identityMatrix();
    }

    public static Boolean getInverseMatrix(float[] matrix, float[] outMatrix) {
        return invertMatrix(matrix, outMatrix);
    }

    public static void multiplyMatrix(float[] resultMatrix, float[] leftMatrix, float[] rightMatrix) {
        multiplyMatrices(resultMatrix, leftMatrix, rightMatrix);
    }

    /**
     * Screen point to the y = 0 plane, with the projection and view matrices in that order.
     */
    public static Float2 screenPointToworld(int width, int height, float touchX, float touchY,
                                            float[] projectionMatrix, float[] viewMatrix) {
        // This method takes projection first, but screenPointToYZeroPlane takes the view matrix
        // first, so the arguments are swapped back.
        return screenPointToYZeroPlane(width, height, touchX, touchY, viewMatrix, projectionMatrix);
    }

    /**
     * Screen point to the z = 0 plane, with the projection and view matrices in that order.
     */
    public static Float2 verticalScreenPointToWorld(int width, int height, float touchX, float touchY,
                                                    float[] projectionMatrix, float[] viewMatrix) {
        return screenPointToZZeroPlane(width, height, touchX, touchY, viewMatrix, projectionMatrix);
    }

    public static Float3 worldToScreenPoint(int width, int height, float worldX, float worldY, float worldZ,
                                            float[] projectionMatrix, float[] viewMatrix) {
        // Swaps the matrices into worldToScreen's order, which multiplies projection by view.
        return worldToScreen(width, height, worldX, worldY, worldZ, viewMatrix, projectionMatrix);
    }
}

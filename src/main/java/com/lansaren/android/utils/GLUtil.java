/*
 * Projects a 3D point to screen pixels. It multiplies the projection matrix by the model matrix,
 * transforms the point as (x, y, z, 1), divides by the clip w, maps the result from the [-1, 1]
 * range to pixels, and flips y so the origin is at the top left.
 */
package com.lansaren.android.utils;

import android.opengl.Matrix;
import android.renderscript.Float3;

public class GLUtil {
    public static Float3 projectPoint(int width, int height, Float3 localPoint, float[] projMatrix, float[] modelmatrix) {
        float[] vpMatrix = new float[16];
        Matrix.multiplyMM(vpMatrix, 0, projMatrix, 0, modelmatrix, 0);
        float nx = localPoint.x, ny = localPoint.y, nz = localPoint.z;
        Float3 screenPosition = new Float3();
        // The matrices are column-major, as android.opengl.Matrix stores them, so element [4 *
        // column + row] is read. Each coordinate is a dot product of a matrix row with the point.
        screenPosition.x = vpMatrix[0] * nx + vpMatrix[4] * ny + vpMatrix[8] * nz + vpMatrix[12] * 1f;
        screenPosition.y = vpMatrix[1] * nx + vpMatrix[5] * ny + vpMatrix[9] * nz + vpMatrix[13] * 1f;
        float clipW = vpMatrix[3] * nx + vpMatrix[7] * ny + vpMatrix[11] * nz + vpMatrix[15] * 1f;
        screenPosition.x = screenPosition.x / clipW;
        screenPosition.y = screenPosition.y / clipW;
        // Example: normalized x 0 becomes 0.5, then width / 2. Normalized y 1 becomes 1, then
        // height, and the flip below turns it into 0, the top edge.
        screenPosition.x = (screenPosition.x + 1.0f) / 2.0f;
        screenPosition.y = (screenPosition.y + 1.0f) / 2.0f;
        screenPosition.x = screenPosition.x * width;
        screenPosition.y = screenPosition.y * height;
        screenPosition.y = height - screenPosition.y;
        return screenPosition;
    }
}

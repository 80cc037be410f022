/*
 * Builds a flat rectangle in the XY plane, centred on the origin at z = 0, as four vertices and
 * two triangles, and copies those arrays into direct buffers in createBuffers.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SCNPlane extends TriangleTypeGeometry {

    public float width;
    public float height;

    public SCNPlane(float width, float height) {
        // If either side is not positive, both are reset to 1, so (2, 0) becomes a 1 by 1 plane.
        if (width <= 0 || height <= 0) {
            width = 1;
            height = 1;
        }
        this.width = width;
        this.height = height;

        //设置顶点信息
        this.vertices = new float[]{
                -width / 2,  height / 2, 0,
                -width / 2, -height / 2, 0,
                width / 2,  height / 2, 0,
                width / 2, -height / 2, 0
        };

        // Normals, all +Z, live in coordinates and feed normalBuffer; texture coordinates live in
        // normals and feed coordinateBuffer, pairing uv (0,0) with the top-left vertex and (1,1)
        // with the bottom-right. The indices draw triangles 0-1-2 and 1-3-2 over the vertex order
        // top-left, bottom-left, top-right, bottom-right.
        this.coordinates = new float[]{
                0.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 1.0f
        };

        //设置顶点索引信息
        this.indices = new int[]{0, 1, 2, 1, 3, 2};
        //设置纹理坐标
        this.normals = new float[]{0, 0, 0, 1, 1, 0, 1, 1};

    }

    @Override
    public boolean createBuffers() {
        // The constructor fixes the arrays, so this only copies them into new native-order direct
        // buffers and rewinds each; it always returns true.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices);
        vertexBuffer.position(0);
        coordinateBuffer = ByteBuffer.allocateDirect(normals.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(normals);
        coordinateBuffer.position(0);
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer().put(indices);
        indexBuffer.position(0);
        normalBuffer = ByteBuffer.allocateDirect(coordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(coordinates);
        normalBuffer.position(0);
        return true;
    }
}

/*
 * Generates a UV sphere around the origin from segments and radius and copies it into direct
 * buffers; rendering and hit testing are inherited.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SCNSphere extends TriangleTypeGeometry {
    /**
     * No constructor sets segments or radius, so both start at 0; set them before createBuffers,
     * since generateMesh divides by segments and by segments / 2.
     */
    public int segments;
    public float radius;

    @Override
    public boolean createBuffers() {
        generateMesh();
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

    public final void generateMesh() {
        // This is the same grid as SCNDepthSphere but with no minimum segment count. With 4
        // segments the step is π/2, the rows sit at polar angles 0, π/2 and π, and the grid has 5
        // * 3 = 15 vertices and 4 * 2 * 6 = 48 indices.
        float angle = (float) (Math.PI * 2 / segments);

        int numVertices = (this.segments + 1) * (this.segments / 2 + 1);
        int numFaces = this.segments * (this.segments / 2) * 3 * 2;
        vertices = new float[numVertices * 3];
        coordinates = new float[numVertices * 3];
        normals = new float[numVertices * 2];
        indices = new int[numFaces];

        //构造顶点信息
        for (int i = 0; i < this.segments / 2 + 1; i++) {
            for (int p = 0; p < this.segments + 1; p++) {
                // Positions use 3 floats per vertex in vertices and coordinates, while texture
                // coordinates use 2 in normals, so the index is recomputed with stride 2 below.
                int index = (i * (this.segments + 1) + p) * 3;
                vertices[index + 0] = (float) (this.radius * Math.sin(angle * i) * Math.sin(angle * p));
                vertices[index + 1] = (float) (this.radius * Math.cos(angle * i));
                vertices[index + 2] = (float) (this.radius * Math.sin(angle * i) * Math.cos(angle * p));

                coordinates[index + 0] = vertices[index + 0];
                coordinates[index + 1] = vertices[index + 1];
                coordinates[index + 2] = vertices[index + 2];

                index = (i * (this.segments + 1) + p) * 2;
                // u falls from 1 to 0 across the columns, and v rises from 0 at the top pole to 1
                // at the bottom.
                normals[index + 0] = 1.0f - (float) p / (float) this.segments;
                normals[index + 1] = (float) i / (float) (this.segments / 2);
            }
        }

        //构造顶点索引
        int count = 0;
        // One pass per band, segments / 2 in all; each cell adds two triangles sharing the
        // diagonal from (i, p) to (i + 1, p + 1), so with 4 segments the first cell gives 0, 5, 6
        // and 0, 6, 1.
        for (int i = 0; i < 360 / (360) * this.segments / 2; i++) {
            for (int p = 0; p < this.segments; p++) {
                indices[count++] = i * (this.segments + 1) + p;
                indices[count++] = (i + 1) * (this.segments + 1) + p;
                indices[count++] = (i + 1) * (this.segments + 1) + (p + 1);
                indices[count++] = i * (this.segments + 1) + p;
                indices[count++] = (i + 1) * (this.segments + 1) + (p + 1);
                indices[count++] = i * (this.segments + 1) + (p + 1);
            }
        }
    }
}

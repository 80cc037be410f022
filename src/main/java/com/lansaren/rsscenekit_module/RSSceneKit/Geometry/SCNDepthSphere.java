/*
 * Renders a sphere that samples two bitmap textures: a diffuse one from the default material and a
 * depth one from the second entry of materials. It draws nothing until both textures are uploaded.
 * createBuffers builds the mesh through generateMesh and copies it into direct buffers, and
 * prepare then links the roam sphere shader and caches its handles by name for render. render
 * uploads or replaces a texture only when its material reports a change, so a texture id persists
 * in the material across frames. Hit testing is switched off in the constructor.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Geometry;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;

import com.lansaren.rsscenekit_module.RSSceneKit.Light.SCNLightInfomationCenter;
import com.lansaren.rsscenekit_module.RSSceneKit.Material.SCNMaterial;
import com.lansaren.rsscenekit_module.RSSceneKit.Shader.SCNShaderHandleFactor;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4;
import com.lansaren.rsscenekit_module.RSSceneKit.util.SCNTextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SCNDepthSphere extends TriangleTypeGeometry {
    public static final String sphereClassName = SCNSphere.class.getSimpleName();
    public int segments;
    public float radius;
    /**
     * Sent unchanged as u_stable on each draw; nothing in this class changes it.
     */
    public float stableValue = 1.0f;
    /**
     * Width-to-height ratio of the depth bitmap, sent as u_flag; a 1024 by 512 bitmap gives 2.0.
     * It is recomputed only when the depth material is marked changed, so it keeps the last ratio
     * between uploads.
     */
    public float flagValue = 0f;

    public SCNDepthSphere(int segments, float radius) {
        // With hitTestEnabled false, hitTest returns (false, null) without reaching
        // performHitTest.
        hitTestEnabled = false;
        // Segment counts under 100 are raised to 100, so 32 becomes 100 and 180 stays 180; radius
        // is kept as given.
        if (segments < 100) {
            this.segments = 100;
        } else {
            this.segments = segments;
        }
        this.radius = radius;
    }

    @Override
    public void prepare() {
        // The mesh and buffers are rebuilt on every call, and draw calls prepare again each frame
        // while programId is 0, so a failing shader also regenerates the mesh each frame.
        if (!createBuffers()) {
            return;
        }

        // This local shadows the programId field; the field is set only by linkShader, which keeps
        // draw from rendering without a linked program.
        int programId = loadProgram("roam/sphere.vert", "roam/sphere.frag");
        if (programId == 0) {
            return;
        }

        SCNShaderHandleFactor.PropertyType uniform = SCNShaderHandleFactor.PropertyType.uniform;
        SCNShaderHandleFactor.PropertyType attribute = SCNShaderHandleFactor.PropertyType.attribute;
        // Attributes and uniforms end up in one name-keyed map, so render also looks up a_position
        // and a_coordinate in uniformLocations.
        ArrayList<SCNShaderHandleFactor> constHandleList = new ArrayList<>();
        constHandleList.add(new SCNShaderHandleFactor(uniform, "u_projectMatrix"));
        constHandleList.add(new SCNShaderHandleFactor(uniform, "u_viewMatrix"));
        constHandleList.add(new SCNShaderHandleFactor(uniform, "u_modelMatrix"));

        constHandleList.add(new SCNShaderHandleFactor(attribute, "a_position"));
        constHandleList.add(new SCNShaderHandleFactor(attribute, "a_coordinate"));
        constHandleList.add(new SCNShaderHandleFactor(uniform, "u_alpha"));

        constHandleList.add(new SCNShaderHandleFactor(uniform, "u_diffuse"));
        constHandleList.add(new SCNShaderHandleFactor(uniform, "u_depth"));
        constHandleList.add(new SCNShaderHandleFactor(uniform, "u_stable"));
        constHandleList.add(new SCNShaderHandleFactor(uniform, "u_flag"));

        linkShader(programId, constHandleList);
    }

    @Override
    public void render(SCNMatrix4 modelMatrix, SCNMatrix4 viewMatrix, SCNMatrix4 projectMatrix, SCNLightInfomationCenter lightCenter) {
        this.modelMatrix = modelMatrix;

        // -1 means no texture; the final check skips drawing while either id is -1.
        int diffuseTexture = -1;
        // Upload path, taken only when the diffuse material is flagged changed and holds a Bitmap:
        // the first upload creates a texture and stores its id in the material, and later changes
        // reuse that id and replace its pixels.
        if (getMaterial() != null && getMaterial().isChanged() && getMaterial().getValidProperty() != null && getMaterial().getValidProperty().getContents() instanceof Bitmap) {
            if (getMaterial().getTextureId() <= -1) {
                diffuseTexture = SCNTextureManager.loadTexture((Bitmap) getMaterial().getValidProperty().getContents());
                if (diffuseTexture != -1) {
                    getMaterial().setTextureId(diffuseTexture);
                }
            } else {
                diffuseTexture = getMaterial().getTextureId();
                SCNTextureManager.replaceTexture(getMaterial().getTextureId(), (Bitmap) getMaterial().getValidProperty().getContents());
            }
            // The flag is cleared even when loading failed, so that bitmap is not loaded again
            // until the material is marked changed again.
            getMaterial().setChanged(false);
            if (diffuseTexture == -1) {
                return;
            }
        }
        // Runs every frame, changed or not, to pick up the id an earlier upload stored in the
        // material; a bitmap that never loaded leaves -1 and the frame is skipped.
        if (getMaterial() != null && getMaterial().getValidProperty() != null && getMaterial().getValidProperty().getContents() instanceof Bitmap) {
            diffuseTexture = getMaterial().getTextureId();
            if (diffuseTexture == -1) {
                return;
            }
        }


        // 深度纹理
        int depthTexture = -1;
        // The SCNGeometry constructor creates only materials[0], so until a second material is
        // added depthTexture stays -1 and nothing is drawn.
        if (materials.size() > 1) {
            SCNMaterial material = materials.get(1);
            if (material != null && material.isChanged() && material.getValidProperty() != null && material.getValidProperty().getContents() instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) material.getValidProperty().getContents();
                flagValue = 1.0f * bitmap.getWidth() / bitmap.getHeight();
                if (material.getTextureId() <= -1) {
                    depthTexture = SCNTextureManager.loadTexture((Bitmap) material.getValidProperty().getContents());
                    if (depthTexture != -1) {
                        material.setTextureId(depthTexture);
                    }
                } else {
                    depthTexture = material.getTextureId();
                    SCNTextureManager.replaceTexture(material.getTextureId(), (Bitmap) material.getValidProperty().getContents());
                }
                material.setChanged(false);
                if (depthTexture == -1) {
                    return;
                }
            }
            if (material != null && material.getValidProperty() != null && material.getValidProperty().getContents() instanceof Bitmap) {
                depthTexture = material.getTextureId();
                if (depthTexture == -1) {
                    return;
                }
            }
        }

        //渲染
        if (diffuseTexture != -1 && depthTexture != -1) {
            glUseProgram(programId);
            glUniform1f(uniformLocations.get("u_flag"), flagValue);
            glUniformMatrix4fv(uniformLocations.get("u_modelMatrix"), 1, false, modelMatrix.toArray(), 0);
            glUniformMatrix4fv(uniformLocations.get("u_viewMatrix"), 1, false, viewMatrix.toArray(), 0);
            glUniformMatrix4fv(uniformLocations.get("u_projectMatrix"), 1, false, projectMatrix.toArray(), 0);
            glUniform1f(uniformLocations.get("u_alpha"), alpha);
            glUniform1f(uniformLocations.get("u_stable"), stableValue);

            //定义纹理显示的规则
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);

            if (diffuseTexture != -1) {
                // Diffuse goes on texture unit 0 and depth on unit 1; each sampler uniform gets
                // the unit index, not the texture id.
                glActiveTexture(GL_TEXTURE0);
                glBindTexture(GL_TEXTURE_2D, diffuseTexture);
                glUniform1i(uniformLocations.get("u_diffuse"), 0);
            }
            if (depthTexture != -1) {
                glActiveTexture(GL_TEXTURE1);
                glBindTexture(GL_TEXTURE_2D, depthTexture);
                glUniform1i(uniformLocations.get("u_depth"), 1);
            }

            // Vertex data comes from client-side buffers: 3 floats per position from vertexBuffer
            // and 2 floats per texture coordinate from coordinateBuffer, which was filled from the
            // normals array.
            glEnableVertexAttribArray(uniformLocations.get("a_position"));
            glVertexAttribPointer(uniformLocations.get("a_position"), 3, GL_FLOAT, false, 0, vertexBuffer);
            glEnableVertexAttribArray(uniformLocations.get("a_coordinate"));
            glVertexAttribPointer(uniformLocations.get("a_coordinate"), 2, GL_FLOAT, false, 0, coordinateBuffer);

            glDrawElements(GL_TRIANGLES, indices.length, GL_UNSIGNED_INT, indexBuffer);

            // Disabling the arrays after the draw stops later draws by other programs from reading
            // these attribute arrays.
            glDisableVertexAttribArray(uniformLocations.get("a_coordinate"));
            glDisableVertexAttribArray(uniformLocations.get("a_position"));
        }
    }

    @Override
    public boolean createBuffers() {
        generateMesh();
        // GL reads client memory from direct, native-order buffers starting at their current
        // position, so each buffer is rewound after put; createBuffers always returns true.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices);
        vertexBuffer.position(0);
        // The 2-component normals array holds texture coordinates and feeds coordinateBuffer; the
        // 3-component coordinates array holds positions and feeds normalBuffer.
        coordinateBuffer = ByteBuffer.allocateDirect(normals.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(normals);
        coordinateBuffer.position(0);
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer().put(indices);
        indexBuffer.position(0);
        normalBuffer = ByteBuffer.allocateDirect(coordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(coordinates);
        normalBuffer.position(0);
        return true;
    }

    public final void generateMesh() {
        // One angle step serves both directions: longitude uses p * angle up to 2π, and latitude
        // uses i * angle, stopping at segments / 2. With 100 segments the step is about 0.0628
        // rad.
        float angle = (float) (Math.PI * 2 / segments);

        // The grid has (segments + 1) columns by (segments / 2 + 1) rows; the extra column repeats
        // the first so the seam gets both u = 1 and u = 0. For 100 segments that is 101 * 51 =
        // 5151 vertices and 100 * 50 * 6 = 30000 indices.
        int numVertices = (this.segments + 1) * (this.segments / 2 + 1);
        int numFaces = this.segments * (this.segments / 2) * 3 * 2;
        vertices = new float[numVertices * 3];
        coordinates = new float[numVertices * 3];
        normals = new float[numVertices * 2];
        indices = new int[numFaces];

        //构造顶点信息
        for (int i = 0; i < this.segments / 2 + 1; i++) {
            for (int p = 0; p < this.segments + 1; p++) {
                int index = (i * (this.segments + 1) + p) * 3;
                // Row 0 is the top pole (y = radius); x and z sweep around the y axis.
                vertices[index + 0] = (float) (this.radius * Math.sin(angle * i) * Math.sin(angle * p));
                vertices[index + 1] = (float) (this.radius * Math.cos(angle * i));
                vertices[index + 2] = (float) (this.radius * Math.sin(angle * i) * Math.cos(angle * p));

                coordinates[index + 0] = vertices[index + 0];
                coordinates[index + 1] = vertices[index + 1];
                coordinates[index + 2] = vertices[index + 2];

                index = (i * (this.segments + 1) + p) * 2;
                // u falls from 1 at p = 0 to 0 at the last column, and v rises from 0 on the top
                // row; with 100 segments, p = 25 gives u = 0.75 and i = 25 gives v = 0.5.
                normals[index + 0] = 1.0f - (float) p / (float) this.segments;
                normals[index + 1] = (float) i / (float) (this.segments / 2);
            }
        }

        //构造顶点索引
        int count = 0;
        // 360 / (360) * segments / 2 evaluates left to right to segments / 2, one pass per band
        // between adjacent rows.
        for (int i = 0; i < 360 / (360) * this.segments / 2; i++) {
            for (int p = 0; p < this.segments; p++) {
                // Each cell yields two triangles sharing the diagonal from (i, p) to (i + 1, p +
                // 1); with 100 segments, i = 0 and p = 0 give 0, 101, 102 and 0, 102, 1. count
                // ends exactly at numFaces.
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

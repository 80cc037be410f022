/*
 * Draws an indexed triangle mesh with OpenGL ES 2.0 and tests pick rays against it. prepare builds
 * the shader program and registers its named uniforms and attributes. render then picks a texture
 * or a solid color from the material, sets the matrices, alpha and lighting, and draws from the
 * public buffers. render also stores the model matrix that performHitTest uses to move the vertex
 * array into the ray's space before testing each index triple with RayCastTriangle. The float
 * arrays serve hit testing and the NIO buffers serve drawing, so both must describe the same mesh.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Geometry;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Pair;

import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.HitInfoModel;
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.Ray;
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.RayCastTriangle;
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.SCNHitTest;
import com.lansaren.rsscenekit_module.RSSceneKit.Light.SCNLightInfomationCenter;
import com.lansaren.rsscenekit_module.RSSceneKit.RSSceneKit;
import com.lansaren.rsscenekit_module.RSSceneKit.Shader.SCNShaderHandleFactor;
import com.lansaren.rsscenekit_module.RSSceneKit.Shader.ShaderUtil;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNColor;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3;
import com.lansaren.rsscenekit_module.RSSceneKit.util.SCNTextureManager;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class TriangleTypeGeometry extends SCNGeometry {
    public final String className = TriangleTypeGeometry.class.getSimpleName();

    public TriangleTypeGeometry(){
    }

    /**
     * Returns false without building anything; the buffers below are public fields that this class
     * only reads.
     */
    @Override
    public boolean createBuffers() {
        return false;
    }

    /**
     * Drawing reads three floats per vertex from vertexBuffer and normalBuffer and two from
     * coordinateBuffer, tightly packed; hit testing reads only the vertices array, as xyz triples.
     */
    public FloatBuffer vertexBuffer;
    public float[] vertices;
    public FloatBuffer normalBuffer;
    public float[] normals;
    public FloatBuffer coordinateBuffer;
    public float[] coordinates;

    /**
     * Each three entries form one triangle by vertex number; render draws indices.length elements
     * from indexBuffer as unsigned ints, so the array and the buffer must match in length.
     */
    public IntBuffer indexBuffer;
    public int[] indices;

    @Override
    public void prepare(){
        super.prepare();

        // A program id of 0 counts as a failed build: prepare returns before linkShader, so no
        // shader locations are registered.
        int program = loadProgram("triangle_type.vert", "triangle_type.frag");
        if (program == 0) {
            return;
        }
        // render fetches every location, attributes included, from uniformLocations under these
        // exact names, so each name must match both render and the shader source.
        ArrayList<SCNShaderHandleFactor> list = new ArrayList<>();
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_projectMatrix"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_viewMatrix"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_modelMatrix"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.attribute, "a_position"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.attribute, "a_normal"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.attribute, "a_coordinate"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_pointLightPosition"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_alpha"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_renderType"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_pure_r"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_pure_g"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_pure_b"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_pure_a"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_diffuse"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_lightModel"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_ambient"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_pointLightColor"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_attenuationStartDistance"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.uniform, "u_attenuationEndDistance"));
        list.add(new SCNShaderHandleFactor(SCNShaderHandleFactor.PropertyType.attribute, "a_color"));
        linkShader(program, list);
    }

    @Override
    public void render(SCNMatrix4 sceneModelMatrix, SCNMatrix4 sceneViewMatrix, SCNMatrix4 sceneProjectMatrix,SCNLightInfomationCenter lightCenter) {
        // Stored so that performHitTest transforms vertices with the matrix used for the latest
        // draw.
        this.modelMatrix = sceneModelMatrix;

        int textureID = -1;
        SCNColor solidColor = null;
        // Runs only while the material is flagged changed. A Bitmap with no texture id (any id at
        // or below -1) is uploaded as a new texture; otherwise the existing id is handed to
        // replaceTexture with the Bitmap. The flag is cleared even when the upload fails, so the
        // upload is not retried until the material is flagged again, and the block below then sees
        // id -1 and skips the draw on each frame.
        if (getMaterial() != null && getMaterial().isChanged() && getMaterial().getValidProperty() != null) {
            if (getMaterial().getValidProperty().getContents() instanceof Bitmap) {
                if(getMaterial().getTextureId() <= -1){
                    textureID = SCNTextureManager.loadTexture((Bitmap) getMaterial().getValidProperty().getContents());
                    if (textureID != -1) {
                        getMaterial().setTextureId(textureID);
                    }
                }else {
                    textureID = getMaterial().getTextureId();
                    SCNTextureManager.replaceTexture(getMaterial().getTextureId(),(Bitmap) getMaterial().getValidProperty().getContents());
                }

                getMaterial().setChanged(false);
                if (textureID == -1) {
                    return;
                }
            } else {
                // Any content that is not a Bitmap is cast to SCNColor, so contents must be one of
                // these two types.
                solidColor = (SCNColor) getMaterial().getValidProperty().getContents();
            }

        }

        // Runs on every frame: an unchanged Bitmap material reuses the texture id saved in an
        // earlier frame.
        if (getMaterial() != null && getMaterial().getValidProperty() != null) {
            if (getMaterial().getValidProperty().getContents() instanceof Bitmap) {
                textureID = getMaterial().getTextureId();
                if (textureID == -1) {
                    return;
                }
            } else {
                solidColor = (SCNColor) getMaterial().getValidProperty().getContents();
            }
        }

        // With neither a texture nor a color, nothing is drawn.
        if (textureID == -1 && solidColor == null) {
            return;
        }

        // The program must be current before the glUniform calls, because uniforms are set on the
        // program in use.
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(uniformLocations.get("u_modelMatrix"), 1, false, sceneModelMatrix.toArray(), 0);
        GLES20.glUniformMatrix4fv(uniformLocations.get("u_viewMatrix"), 1, false, sceneViewMatrix.toArray(), 0);
        GLES20.glUniformMatrix4fv(uniformLocations.get("u_projectMatrix"), 1, false, sceneProjectMatrix.toArray(), 0);

        GLES20.glUniform1f(uniformLocations.get("u_alpha"), alpha);


        // The texture path binds the texture on unit 0 and points u_diffuse at that unit;
        // u_renderType is 0 here and 1.5 on the color path, which instead sends the RGBA
        // components as four separate floats.
        if(textureID != -1){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
            GLES20.glUniform1i(uniformLocations.get("u_diffuse"), 0);
            GLES20.glUniform1f(uniformLocations.get("u_renderType"), 0);
        }else if(solidColor != null){
            GLES20.glUniform1f(uniformLocations.get("u_renderType"), 1.5f);
            GLES20.glUniform1f(uniformLocations.get("u_pure_a"), solidColor.alpha);
            GLES20.glUniform1f(uniformLocations.get("u_pure_r"), solidColor.red);
            GLES20.glUniform1f(uniformLocations.get("u_pure_g"), solidColor.green);
            GLES20.glUniform1f(uniformLocations.get("u_pure_b"), solidColor.blue);
        }

        // u_lightModel starts at 0.5 and becomes 1.5 only when a point light exists, which also
        // supplies the light's color and position; the ambient color is sent in both cases.
        GLES20.glUniform4fv(uniformLocations.get("u_ambient"),1, lightCenter.ambientColor.toArray(),0);
        GLES20.glUniform1f(uniformLocations.get("u_lightModel"), 0.5f);

        if(lightCenter.light != null){
            GLES20.glUniform4fv(uniformLocations.get("u_pointLightColor"),1,lightCenter.light.color.toArray(),0);
            GLES20.glUniform3fv(uniformLocations.get("u_pointLightPosition"), 1, lightCenter.light.position.toArray(), 0);
            GLES20.glUniform1f(uniformLocations.get("u_lightModel"), 1.5f);
        }


        // Attributes are read straight from the client-side buffers with stride 0, so each buffer
        // must hold enough entries for the highest vertex number in indices.
        GLES20.glEnableVertexAttribArray(uniformLocations.get("a_position"));
        GLES20.glVertexAttribPointer(uniformLocations.get("a_position"), 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(uniformLocations.get("a_normal"));
        GLES20.glVertexAttribPointer(uniformLocations.get("a_normal"), 3, GLES20.GL_FLOAT, false, 0, normalBuffer);
        GLES20.glEnableVertexAttribArray(uniformLocations.get("a_coordinate"));
        GLES20.glVertexAttribPointer(uniformLocations.get("a_coordinate"), 2, GLES20.GL_FLOAT, false, 0, coordinateBuffer);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_INT, indexBuffer);
        GLES20.glDisableVertexAttribArray(uniformLocations.get("a_coordinate"));
        GLES20.glDisableVertexAttribArray(uniformLocations.get("a_position"));
        GLES20.glDisableVertexAttribArray(uniformLocations.get("a_normal"));
    }

    /**
     * Returns (false, null) on a miss or when there are no vertices, and never returns an empty
     * list. Vertices are moved by the model matrix that render stores, so results follow the
     * latest render call.
     */
    @Override
    public Pair<Boolean, ArrayList<HitInfoModel>> performHitTest(Ray ray, SCNHitTest.SCNHitTestSearchModel model) {
        if (vertices == null || vertices.length == 0) {
            return new Pair<>(false, null);
        }

        float[] transformedVertices = new float[vertices.length];
        float[] transformedVertex = new float[4];
        float[] point = new float[4];
        // Each xyz triple gets w = 1, is multiplied by the model matrix, and is divided by the
        // resulting w. Under a translation by (10,0,0), for example, w stays 1 and (1,2,3) becomes
        // (11,2,3).
        for (int i = 0; i < vertices.length; i += 3) {
            point[0] = vertices[i];
            point[1] = vertices[i + 1];
            point[2] = vertices[i + 2];
            point[3] = 1.0f;
            Matrix.multiplyMV(transformedVertex, 0, modelMatrix.toArray(), 0, point, 0);
            transformedVertices[i] = transformedVertex[0] / transformedVertex[3];
            transformedVertices[i + 1] = transformedVertex[1] / transformedVertex[3];
            transformedVertices[i + 2] = transformedVertex[2] / transformedVertex[3];
        }

        // Vertex number n lives at transformedVertices[3n..3n+2].
        int triangleCount = indices.length / 3;
        RayCastTriangle[] triangles = new RayCastTriangle[triangleCount];
        for (int i = 0; i < indices.length; i += 3) {
            int vertex1 = indices[i];
            int vertex2 = indices[i + 1];
            int vertex3 = indices[i + 2];

            int index = i / 3;
            triangles[index] = new RayCastTriangle(
                    new float[]{transformedVertices[3 * vertex1], transformedVertices[3 * vertex1 + 1], transformedVertices[3 * vertex1 + 2]},
                    new float[]{transformedVertices[3 * vertex2], transformedVertices[3 * vertex2 + 1], transformedVertices[3 * vertex2 + 2]},
                    new float[]{transformedVertices[3 * vertex3], transformedVertices[3 * vertex3 + 1], transformedVertices[3 * vertex3 + 2]}
            );
        }

        ArrayList<HitInfoModel> result = new ArrayList<>();
        boolean hit = false;
        for (int i = 0; i < triangleCount; i++) {
            // Each triangle gets a fresh array: intersect writes the point into out[0..2] and into
            // out[3..5] the unit normal, oriented by the triangle's winding.
            float[] out = new float[6];
            int inter_result = RayCastTriangle.intersect(ray.start.toArray(), ray.end.toArray(), triangles[i], out);
            // Any positive result counts as a hit, including 2 for a segment lying in the plane,
            // where out[0..2] stays zero.
            if (inter_result > 0) {
                hit = true;
                HitInfoModel infoModel = new HitInfoModel();
                infoModel.position = new SCNVector3(out[0], out[1], out[2]);
                infoModel.normal = new SCNVector3(out[3], out[4], out[5]);
                result.add(infoModel);

                // With FIRST, the list holds only the first hit found in index order.
                if(model == SCNHitTest.SCNHitTestSearchModel.FIRST){
                    return new Pair<>(true, result);
                }
            }
        }

        if(hit){
            return new Pair<>(true, result);
        }else{
            return new Pair<>(false, null);
        }
    }

    /**
     * Builds a program from the two shader names with the context held by the RSSceneKit
     * singleton.
     */
    public int loadProgram(String vertexShader, String fragmentShader){
        return ShaderUtil.createProgram(RSSceneKit.getInstance().context,  vertexShader,  fragmentShader);
    }
}

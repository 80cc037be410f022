/*
 * Draws a coloured point cloud from one vertex buffer object that holds all positions followed by
 * all colours. A caller fills pendingVertices, pendingColors and pointCound. The first draw runs
 * prepare, which uploads the pending data through createBuffers and uploadVBO, then loads the
 * point cloud shader and caches its handles. render binds the two attributes at their offsets
 * inside the buffer and draws pointCound points. Hit tests always report no hit.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Geometry;

import static android.opengl.GLES20.*;

import android.opengl.GLES20;
import android.util.Pair;

import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.HitInfoModel;
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.Ray;
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.SCNHitTest;
import com.lansaren.rsscenekit_module.RSSceneKit.Light.SCNLightInfomationCenter;
import com.lansaren.rsscenekit_module.RSSceneKit.RSSceneKit;
import com.lansaren.rsscenekit_module.RSSceneKit.Shader.SCNShaderHandleFactor;
import com.lansaren.rsscenekit_module.RSSceneKit.Shader.ShaderUtil;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class SCNPointCloud extends SCNGeometry {

    /**
     * Result of the latest createBuffers; false when no pending data was set.
     */
    public boolean uploaded;
    /**
     * Number of points drawn. It also fixes where colours start in the buffer, so the position
     * data must hold exactly pointCound * 3 floats.
     */
    public int pointCound;
    /**
     * GL buffer name from the last upload; 0 before any upload.
     */
    public int vboId;

    /**
     * Staging data for the next upload, 3 floats per point; both must be set, and uploadVBO nulls
     * them once copied.
     */
    public FloatBuffer pendingVertices;
    public FloatBuffer pendingColors;



    @Override
    public void prepare() {
        // The base prepare uploads the VBO, and its result is not checked, so the shader loads
        // even when there was nothing to upload. Once the program is linked, draw stops calling
        // prepare, so data staged later is uploaded only by calling createBuffers or uploadVBO
        // directly.
        super.prepare();
        int programId = loadProgram("pointcloud_shader/pointcloud_base.vert", "pointcloud_shader/pointcloud_base.frag");
        if(programId == 0){
            return;
        }

        SCNShaderHandleFactor.PropertyType uniform = SCNShaderHandleFactor.PropertyType.uniform;
        SCNShaderHandleFactor.PropertyType attribute = SCNShaderHandleFactor.PropertyType.attribute;
        ArrayList<SCNShaderHandleFactor> constHandleList = new ArrayList<>();

        constHandleList.add(new SCNShaderHandleFactor(uniform, "u_projectMatrix"));
        constHandleList.add(new SCNShaderHandleFactor(uniform, "u_viewMatrix"));
        constHandleList.add(new SCNShaderHandleFactor(uniform, "u_modelMatrix"));

        constHandleList.add(new SCNShaderHandleFactor(attribute, "a_position"));
        constHandleList.add(new SCNShaderHandleFactor(attribute, "a_color"));

        linkShader(programId, constHandleList);
    }

    @Override
    public void render(SCNMatrix4 modelMatrix,SCNMatrix4 viewMatrix,SCNMatrix4 projectMatrix,SCNLightInfomationCenter lightCenter) {
        this.modelMatrix = modelMatrix;
        glUseProgram(programId);

        glUniformMatrix4fv(uniformLocations.get("u_modelMatrix"), 1, false, modelMatrix.toArray(), 0);
        glUniformMatrix4fv(uniformLocations.get("u_viewMatrix"), 1, false, viewMatrix.toArray(), 0);
        glUniformMatrix4fv(uniformLocations.get("u_projectMatrix"), 1, false, projectMatrix.toArray(), 0);

        // Attributes are enabled before bindAttributes sets their pointers into the VBO, and
        // disabled after the draw so other geometry does not read them.
        glEnableVertexAttribArray(uniformLocations.get("a_position"));
        glEnableVertexAttribArray(uniformLocations.get("a_color"));
        bindAttributes();
        glDrawArrays(GL_POINTS, 0, pointCound);
        glDisableVertexAttribArray(uniformLocations.get("a_position"));
        glDisableVertexAttribArray(uniformLocations.get("a_color"));
    }



    @Override
    public boolean createBuffers() {
        this.uploaded = uploadVBO();
        return uploaded;
    }

    @Override
    public Pair<Boolean, ArrayList<HitInfoModel>> performHitTest(Ray ray, SCNHitTest.SCNHitTestSearchModel model) {
        // 不处理命中
        return new Pair<Boolean, ArrayList<HitInfoModel>>(false, null);
    }

    public int loadProgram(String vertexPath, String fragPath) {
        // Reads the shader sources by path using the context held by the RSSceneKit singleton;
        // prepare treats 0 as failure.
        return ShaderUtil.createProgram(RSSceneKit.getInstance().context, vertexPath, fragPath);
    }

    /**
     * Each call with pending data generates a fresh buffer name and overwrites vboId.
     */
    public final boolean uploadVBO(){
        // Both staging buffers must be present, otherwise nothing is uploaded and vboId keeps its
        // old value; the GL calls below need a current GL context on this thread.
        if(pendingVertices == null || pendingColors == null){
            return false;
        }
        int[] buffers = new int[1];
        glGenBuffers(1, buffers, 0);

        // 把buffer id设为句柄
        this.vboId = buffers[0];
        String log = "createVBO: " + this.vboId;

        glBindBuffer(GL_ARRAY_BUFFER, this.vboId);

        // The buffer is sized from both capacities, not their remaining counts, then filled in two
        // ranges: positions from byte 0, colours right after. For 1000 points each capacity is
        // 3000 floats, giving 24000 bytes with colours at byte 12000.
        glBufferData(GL_ARRAY_BUFFER, (pendingVertices.capacity() + pendingColors.capacity()) * 4, null, GL_STATIC_DRAW);
        glBufferSubData(GL_ARRAY_BUFFER, 0, pendingVertices.capacity() * 4, pendingVertices);

        glBufferSubData(GL_ARRAY_BUFFER, pendingVertices.capacity() * 4, pendingColors.capacity() * 4, pendingColors);

        // Dropping the staging buffers makes the next call return false until new data is set.
        pendingVertices.clear();
        pendingColors.clear();
        pendingVertices = null;
        pendingColors = null;

        //解绑VBO
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        return true;
    }

    public final void bindAttributes(){
        // With a VBO bound, the last arguments are byte offsets into it; colours start at
        // pointCound * 3 * 4 bytes, which matches the upload only when pointCound equals the
        // position capacity divided by 3.
        glBindBuffer(GL_ARRAY_BUFFER, this.vboId);
        GLES20.glVertexAttribPointer(uniformLocations.get("a_position"), 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glVertexAttribPointer(uniformLocations.get("a_color"), 3, GLES20.GL_FLOAT, false, 0, pointCound * 3 * 4);
        // Unbinding here is harmless because each attribute keeps the buffer that was bound when
        // its pointer was set.
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }
}

/*
 * Abstract base for drawable objects. It owns the material list, the program id and a
 * name-to-location map of shader handles, and leaves buffers, hit testing and drawing to
 * subclasses. draw prepares lazily, calling prepare whenever no program is linked, and renders
 * only once programId is nonzero. The base prepare only builds buffers, so a subclass must link a
 * program through linkShader, as the shown subclasses do in their own prepare, or draw never
 * reaches render.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Geometry;

import android.opengl.GLES20;
import android.util.Pair;

import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.HitInfoModel;
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.Ray;
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.SCNHitTest;
import com.lansaren.rsscenekit_module.RSSceneKit.Light.SCNLightInfomationCenter;
import com.lansaren.rsscenekit_module.RSSceneKit.Material.SCNMaterial;
import com.lansaren.rsscenekit_module.RSSceneKit.Shader.SCNShaderHandleFactor;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SCNGeometry implements SCNAbstractGeometry {
    /** 标记此物体是否已被加载，数据是否已创建 */
    public boolean loaded = false;
    /** 透明度 */
    public float alpha = 1.0f;
    /**命中测试有效性*/
    public boolean hitTestEnabled = true;
    /** 默认模型矩阵 */
    public SCNMatrix4 modelMatrix = new SCNMatrix4().setIdentity();

    /** 默认材质 */
    public SCNMaterial material = new SCNMaterial();
    /**
     * The constructor and setMaterial keep index 0 in step with material; later entries hold extra
     * materials such as a depth texture.
     */
    public List<SCNMaterial> materials = new ArrayList<>();
    /**
     * 着色器句柄缓存
     */
    public Map<String,Integer> uniformLocations = new HashMap<>();
    /**
     * 0 means no program is linked; draw uses it to decide whether to prepare again and whether to
     * render.
     */
    public int programId = 0;

    /** 网格（拓扑）生成：顶点信息，索引，纹理坐标等 */
    public abstract boolean createBuffers();
    /** 命中测试 */
    public abstract Pair<Boolean, ArrayList<HitInfoModel>> performHitTest(Ray ray, SCNHitTest.SCNHitTestSearchModel model);
    /** 渲染  */
    public abstract void render(SCNMatrix4 modelMatrix,SCNMatrix4 viewMatrix,SCNMatrix4 projectMatrix,SCNLightInfomationCenter lightCenter);

    public SCNGeometry(){
        materials.add(material);
    }

    /** 准备绘制 */
    public void prepare() {
        boolean buffSuccess = createBuffers();
        if(!buffSuccess){
            return;
        }
    }


    public void draw(SCNMatrix4 modelMatrix,SCNMatrix4 viewMatrix,SCNMatrix4 projectMatrix,SCNLightInfomationCenter lightCenter) {
        // A missing program or an empty handle map sends draw back to prepare, so a failed setup
        // is retried on each frame.
        if (programId == 0 || uniformLocations == null || uniformLocations.isEmpty()) {
            prepare();
        }

        if (programId == 0 ) {
            return;
        }

        render(modelMatrix, viewMatrix, projectMatrix,lightCenter);
    }


    public SCNMaterial getMaterial() {
        return material;
    }


    public boolean linkShader(int programId, ArrayList<SCNShaderHandleFactor>  handleList) {
        // The map is replaced before the null check, so a null list leaves an empty map and draw
        // keeps retrying prepare.
        uniformLocations = new HashMap<>();
        if (handleList == null) {
            return false;
        }
        for (int i = 0; i < handleList.size(); i++) {
            SCNShaderHandleFactor factor = handleList.get(i);
            if (factor.propertyType == SCNShaderHandleFactor.PropertyType.uniform) {
                // A name the program lacks is stored with GL's -1; a name listed twice keeps its
                // last location.
                int index = GLES20.glGetUniformLocation(programId, factor.name);
                uniformLocations.put(factor.name, index);
            } else if (factor.propertyType == SCNShaderHandleFactor.PropertyType.attribute) {
                int index = GLES20.glGetAttribLocation(programId, factor.name);
                uniformLocations.put(factor.name, index);
            }
        }
        // programId is set only after the handles are cached, so draw does not render with an
        // unfilled map from this call.
        this.programId = programId;
        String log = "link shader success and programId is " + programId;
        return true;
    }

    /** 命中检测 */
    public Pair<Boolean, ArrayList<HitInfoModel>> hitTest(Ray ray, SCNHitTest.SCNHitTestSearchModel hitTestSearchModel) {
        if (!hitTestEnabled) {
            return new Pair<>(false,null);
        }
        return performHitTest(ray, hitTestSearchModel);
    }

    public void setMaterial(SCNMaterial material) {
        this.material = material;
        List<SCNMaterial> materialList = new ArrayList<>();
        materialList.add(material);
        // Slot 0 is dropped and the new material goes in front of the rest, so [A, B] with D
        // becomes [D, B]; remove(0) throws if materials is empty.
        materials.remove(0);
        materialList.addAll(1, materials);
        materials = materialList;
    }
}

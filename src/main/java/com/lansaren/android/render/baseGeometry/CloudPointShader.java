/*
 * Renders a point cloud with OpenGL ES 2.0 from one GL buffer that holds all positions followed by
 * all colors. Each draw first derives a sampling step and a point size from the static settings
 * and the camera zoom. It then compiles the program once and uploads or replaces buffer data only
 * when the vertex count changes. Finally it points the position and color attributes at the buffer
 * with a stride that skips vertices and issues one GL_POINTS draw. The uploaded vertex count in
 * dataVersion also marks whether anything is drawable. The variant must be chosen before the first
 * draw, because the compiled handler is kept in programHandler.
 */
package com.lansaren.android.render.baseGeometry;

import android.opengl.GLES20;
import android.renderscript.Float3;

import com.lansaren.android.render.framework.BaseShader;
import com.lansaren.android.render.framework.BaseShaderHandler;
import com.lansaren.android.render.framework.ShaderCompiler;
import com.lansaren.android.render.framework.World;
import com.lansaren.android.render.glutils.ShaderUtil;
import com.lansaren.android.render.glutils.base.GLError;
import com.lansaren.android.render.models.PlyReaderNew;

import javax.microedition.khronos.opengles.GL10;

public class CloudPointShader extends BaseShader{


    /** 点云采样加稀疏倍数 初始100不做稀疏*/
    public static int sampleRate = 100;
    /**
     * Last camera zoom passed to draw and read by computeSampleStep; the initial -1 keeps the
     * adaptive step at 1 until the first draw.
     */
    public static float zoom = -1;
    /** 点大小基准值，50 对应 1 倍 */
    public static int baseScale = 50;
    /** 点大小基准值的下限与上限，computePointSize 把 baseScale 限制在此范围内 */
    public static int minPointSize = 1;
    /**
     * Integer.MAX_VALUE leaves baseScale effectively unbounded above by default.
     */
    public static int maxPointSize = Integer.MAX_VALUE;

    /**
     * Name of the GL buffer object, -1 until createVBO runs; draw uses -1 to choose between
     * creating and updating.
     */
    public int vboId = -1;
    /**
     * 0 selects the pointcloud_cyclops shader pair, which has the isHighResolution uniform; any
     * other value selects the plain pointcloud pair. Read by createHandler and on every draw.
     */
    public int variant = 0;

    /**
     * Shrinks the existing buffer to zero bytes but keeps its name. It zeroes dataVersion, so draw
     * returns early until new data arrives and then refills the same buffer through updateVBOData.
     * Does nothing before a buffer exists and needs the GL context current.
     */
    public void resetVBO() {
        if(vboId != -1){
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 0, null, GLES20.GL_STATIC_DRAW); // 清空缓冲区
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0); // 解绑缓冲区
            dataVersion = 0;
        }
    }

    /**
     * Frees the GL buffer named by vboId; glDeleteBuffers takes an array, hence the one-element
     * wrapper.
     */
    public void deleteVBO() {
        int[] temp = new int[1];
        temp[0] = vboId;
        GLES20.glDeleteBuffers(1,temp,0);
    }

    /**
     * Generates a buffer and stores its name in vboId before checking the data, so even a false
     * return leaves vboId set and later draws take the update path. Values are stored 4 bytes per
     * element, with all vertex values first and all color values after them. Because capacity
     * counts elements, 1000 vertices with 3000 position floats fill bytes 0 to 11999, and colors
     * start at byte 12000. On success it releases the source data.
     */
    public final boolean createVBO(PlyReaderNew.PlyData data) {
        int[] temp = new int[1];
        GLES20.glGenBuffers(1, temp, 0);
        vboId = temp[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);

        if (data.vertices == null || data.colors == null) return false;

        // 计算总共需要的缓冲区空间
        int bufferSize = (data.vertices.capacity() + data.colors.capacity()) * 4;

        // Allocating the full size with a null pointer first lets the two sub-uploads place
        // positions and colors at fixed offsets in one buffer.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bufferSize, null, GLES20.GL_STATIC_DRAW);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, data.vertices.capacity() * 4, data.vertices);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, data.vertices.capacity() * 4, data.colors.capacity() * 4, data.colors);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        data.release("createVBO");
        return true;
    }

    /**
     * Vertex count of the last upload, used both to detect new data and as the basis of the draw
     * count; 0 means nothing is uploaded. Incoming data with the same count as the current upload
     * is not uploaded again.
     */
    public long dataVersion = 0;
    /**
     * Sampling step from computeSampleStep, refreshed on each draw; it multiplies the attribute
     * stride and divides the draw count.
     */
    public int pointStride = 1;
    /**
     * Point size multiplier from computePointSize, refreshed on each draw and sent as uPointScale.
     */
    public float pointScale = 1f;
    /**
     * Compiled program and its locations, filled on the first draw.
     */
    public PointShaderProgramHandler programHandler = null;

    /**
     * Needs the GL context current. data may be null when nothing new arrived. Non-null data is
     * released after it is uploaded, or released directly when its vertex count matches the
     * current upload.
     */
    public void draw(GL10 gl,
                     float[] projectionMatrix, float[] viewMatrix, float[] modelMatrix,
                     float cameraZoom,
                     PlyReaderNew.PlyData data, int nextModel, boolean dimension, boolean isShowAll,
                     boolean mode, boolean isTouch, Float3 startPos, float alpha) {
        // Stored statically before computeSampleStep runs, because that method reads the static
        // zoom, not the parameter.
        zoom = cameraZoom;

        // The step must be computed before the size, because computePointSize reads pointStride.
        pointStride = computeSampleStep();
        pointScale = computePointSize();
        if(programHandler == null) {
            // Compiled only on the first draw; afterwards the handler and its locations are
            // reused, so later setVariant calls do not change the program here.
            programHandler = (PointShaderProgramHandler)ShaderCompiler.getOrCompile(gl, this);
        }
        GLES20.glUseProgram(programHandler.program);
        GLError.reportGlError("draw", "draw");
        programHandler.setMatrices(projectionMatrix, viewMatrix, modelMatrix);

        // 尚未上传过数据且没有新数据时不绘制
        if (dataVersion == 0 && data == null) return;

        // The raw camera zoom goes to uScale, independent of the step derived from it.
        GLES20.glUniform1f(PointShaderProgramHandler.getUScale(programHandler), cameraZoom);
        // A nextModel of 1 is sent as 2, so the dimension uniform never receives 1; other values
        // pass through unchanged.
        if (nextModel == 1) nextModel = 2;
        GLES20.glUniform1i(PointShaderProgramHandler.getDimension(programHandler), nextModel);
        GLES20.glUniform1i(PointShaderProgramHandler.getIsEditingPartOfNodes(programHandler), 0);

        // A dimension of true maps to display model 3, and false maps to 1.
        int uDisplayModel = dimension ? 3 : 1;
        GLES20.glUniform1i(PointShaderProgramHandler.getUDisplayModel(programHandler), uDisplayModel);
        GLES20.glUniform1i(PointShaderProgramHandler.getIsShowAll(programHandler),isShowAll ? 1:0 );
        GLES20.glEnableVertexAttribArray(programHandler.aPositionLocation);
        GLError.reportGlError("draw", "draw");
        GLES20.glEnableVertexAttribArray(PointShaderProgramHandler.getAColor(programHandler));
        GLError.reportGlError("draw", "draw");

        // 创建VBO对象
        if(vboId == -1){
            // dataVersion is set only when createVBO returns true.
            if (createVBO(data)) dataVersion = data.vertexCount;
        } else if (data != null && dataVersion != data.vertexCount){
            // A changed vertex count is the only trigger for re-uploading into the existing
            // buffer.
            updateVBOData(data);
            dataVersion = data.vertexCount;
        } else if (data != null) {
            // Same count as already uploaded: the buffer is reused and the new data is only
            // released.
            data.release("draw else");
        }
        // With a 12 × pointStride byte stride the shader reads every pointStride-th vertex. The
        // draw count dataVersion / pointStride keeps the reads inside the positions: 10000
        // vertices at step 3 draw 3333 points.
        setAttribPointers((int) dataVersion);

        // 高分辨率标记，仅 variant 为 0 的着色器使用
        if(variant == 0) {
            if (World.useElevatedPick && World.editorLocked) {
                GLES20.glUniform1f(PointShaderProgramHandler.getIsHighResolution(programHandler), 1.5F);
            } else {
                GLES20.glUniform1f(PointShaderProgramHandler.getIsHighResolution(programHandler), 0.5F);
            }
        }
        //点云选中状态
        float selectedValue = isTouch ? 1.5f : 0.5f;
        GLES20.glUniform1f(PointShaderProgramHandler.getUSelected(programHandler), selectedValue);
        //点大小缩放
        GLES20.glUniform1f(PointShaderProgramHandler.getUPointScale(programHandler), pointScale);
        // startPos is read field by field, so it must be non-null whenever drawing reaches this
        // point.
        GLES20.glUniform3f(PointShaderProgramHandler.getUSelectedPosition(programHandler), startPos.x, startPos.y, startPos.z);
        GLES20.glUniform1f(PointShaderProgramHandler.getUAlpha(programHandler), alpha);

        // 绘制点
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, (int) dataVersion/pointStride);
        GLError.reportGlError("draw", "draw");
        GLES20.glDisableVertexAttribArray(programHandler.aPositionLocation);
        GLES20.glDisableVertexAttribArray(PointShaderProgramHandler.getAColor(programHandler));
        GLError.reportGlError("draw", "draw");
    }

    // 根据抽样步长调整点大小，稀疏时放大点
    public final float computePointSize() {
        // baseScale is clamped to [minPointSize, maxPointSize] and divided by 50: the default 50
        // gives 1.0 and 75 gives 1.5. With a stride of 2 or more, 1.0 becomes 1.4. The 0.02
        // fallback applies only when the clamped value is 0 or below, which needs minPointSize at
        // or below 0.
        float BASE_SCALE = Math.max(minPointSize, Math.min(maxPointSize, baseScale))/50f;
        float base = BASE_SCALE > 0 ? BASE_SCALE : 0.02f;
        if (pointStride >= 2) {
            return base * 1.4f;  // 稀疏时放大 1.4 倍
        }
        return base; // 全量
    }

    // 根据 sampleRate 与 zoom 计算采样步长
    public final int computeSampleStep() {
        // With sampleRate 90 the step is 10. At sampleRate 100 the step is zoom / 5, truncated and
        // clamped to 1..5: zoom 12 gives 2, zoom 3 gives 1, zoom 40 gives 5, and zoom 0 or below
        // keeps 1.
        int step = 1;
        if (sampleRate != 100) {                      // 固定步长
            step = 100 - sampleRate;
            if (step <= 0) step = 1;
        } else {                                      // sampleRate 为 100 时按 zoom 自适应
            if (CloudPointShader.zoom > 0) {
                step = (int)(CloudPointShader.zoom / 5f);
                if (step <= 0) step = 1;
                if (step > 5) step = 5;               // 步长上限 5
            }
        }
        return step;
    }

    /**
     * Affects the program choice only before the first draw, while draw reads it each time to
     * decide whether to set isHighResolution.
     */
    public void setVariant(int variant) {
        this.variant = variant;
    }

    /**
     * Holds the locations looked up in createHandler; each static setter stores and returns its
     * value, and draw reads them through the getters. aColor is an attribute location and the
     * others are uniform locations.
     */
    public static class PointShaderProgramHandler extends BaseShaderHandler {
        public int uScale;
        public int uDisplayModel;
        public int isHighResolution;
        public int isShowAll;
        public int dimension;
        public int isEditingPartOfNodes;
        public int aColor;
        public int uSelected;
        public int uPointScale;
        public int uSelectedPosition;
        public int uAlpha;

        public static int getUScale(PointShaderProgramHandler handler) { return handler.uScale; }
        public static int setUScale(PointShaderProgramHandler handler, int v) { handler.uScale = v; return v; }
        public static int getUDisplayModel(PointShaderProgramHandler handler) { return handler.uDisplayModel; }
        public static int getIsHighResolution(PointShaderProgramHandler handler) { return handler.isHighResolution; }
        public static int setIsHighResolution(PointShaderProgramHandler handler, int v) { handler.isHighResolution = v; return v; }
        public static int setUDisplayModel(PointShaderProgramHandler handler, int v) { handler.uDisplayModel = v; return v; }
        public static int getIsShowAll(PointShaderProgramHandler handler) { return handler.isShowAll; }
        public static int setIsShowAll(PointShaderProgramHandler handler, int v) { handler.isShowAll = v; return v; }
        public static int getDimension(PointShaderProgramHandler handler) { return handler.dimension; }
        public static int setDimension(PointShaderProgramHandler handler, int v) { handler.dimension = v; return v; }
        public static int getIsEditingPartOfNodes(PointShaderProgramHandler handler) { return handler.isEditingPartOfNodes; }
        public static int setIsEditingPartOfNodes(PointShaderProgramHandler handler, int v) { handler.isEditingPartOfNodes = v; return v; }
        public static int getAColor(PointShaderProgramHandler handler) { return handler.aColor; }
        public static int setAColor(PointShaderProgramHandler handler, int v) { handler.aColor = v; return v; }
        public static int getUSelected(PointShaderProgramHandler handler) { return handler.uSelected; }
        public static int setUSelected(PointShaderProgramHandler handler, int v) { handler.uSelected = v; return v; }
        public static int getUPointScale(PointShaderProgramHandler handler) { return handler.uPointScale; }
        public static int setUPointScale(PointShaderProgramHandler handler, int v) { handler.uPointScale = v; return v; }
        public static int getUSelectedPosition(PointShaderProgramHandler handler) { return handler.uSelectedPosition; }
        public static int setUSelectedPosition(PointShaderProgramHandler handler, int v) { handler.uSelectedPosition = v; return v; }
        public static int getUAlpha(PointShaderProgramHandler handler) { return handler.uAlpha; }
        public static int setUAlpha(PointShaderProgramHandler handler, int v) { handler.uAlpha = v; return v; }
    }

    /**
     * Builds the program from the asset pair chosen by variant and looks up every location by
     * name. Only the variant 0 branch looks up isHighResolution, so the other handler keeps the
     * default 0, and draw does not write that uniform for that variant. A name absent from a
     * program yields -1, and GL ignores uniform calls at location -1.
     */
    @Override public PointShaderProgramHandler createHandler() {
        PointShaderProgramHandler h = new PointShaderProgramHandler();
        int prog;
        if(variant == 0) {
            prog = ShaderUtil.createProgram("shaders/pointcloud_cyclops.vert","shaders/pointcloud_cyclops.frag");
            h.bindProgram(prog);
            PointShaderProgramHandler.setUScale(h, GLES20.glGetUniformLocation(prog, "uScale"));
            PointShaderProgramHandler.setUDisplayModel(h, GLES20.glGetUniformLocation(prog, "uDisplayModel"));
            PointShaderProgramHandler.setIsShowAll(h, GLES20.glGetUniformLocation(prog, "isShowAll"));
            PointShaderProgramHandler.setDimension(h, GLES20.glGetUniformLocation(prog, "dimension"));
            PointShaderProgramHandler.setIsEditingPartOfNodes(h, GLES20.glGetUniformLocation(prog, "isEditingPartOfNodes"));
            PointShaderProgramHandler.setAColor(h, GLES20.glGetAttribLocation(prog, "aColor"));
            PointShaderProgramHandler.setUSelected(h, GLES20.glGetUniformLocation(prog, "uSelected"));
            PointShaderProgramHandler.setUPointScale(h, GLES20.glGetUniformLocation(prog, "uPointScale"));
            PointShaderProgramHandler.setUSelectedPosition(h, GLES20.glGetUniformLocation(prog, "uSelectedPosition"));
            PointShaderProgramHandler.setUAlpha(h, GLES20.glGetUniformLocation(prog, "uAlpha"));
            PointShaderProgramHandler.setIsHighResolution(h, GLES20.glGetUniformLocation(prog, "isHighResolution"));
        } else {
            prog = ShaderUtil.createProgram("shaders/pointcloud.vert","shaders/pointcloud.frag");
            h.bindProgram(prog);
            PointShaderProgramHandler.setUScale(h, GLES20.glGetUniformLocation(prog, "uScale"));
            PointShaderProgramHandler.setUDisplayModel(h, GLES20.glGetUniformLocation(prog, "uDisplayModel"));
            PointShaderProgramHandler.setIsShowAll(h, GLES20.glGetUniformLocation(prog, "isShowAll"));
            PointShaderProgramHandler.setDimension(h, GLES20.glGetUniformLocation(prog, "dimension"));
            PointShaderProgramHandler.setIsEditingPartOfNodes(h, GLES20.glGetUniformLocation(prog, "isEditingPartOfNodes"));
            PointShaderProgramHandler.setAColor(h, GLES20.glGetAttribLocation(prog, "aColor"));
            PointShaderProgramHandler.setUSelected(h, GLES20.glGetUniformLocation(prog, "uSelected"));
            PointShaderProgramHandler.setUPointScale(h, GLES20.glGetUniformLocation(prog, "uPointScale"));
            PointShaderProgramHandler.setUSelectedPosition(h, GLES20.glGetUniformLocation(prog, "uSelectedPosition"));
            PointShaderProgramHandler.setUAlpha(h, GLES20.glGetUniformLocation(prog, "uAlpha"));
        }
        return h;
    }

    /**
     * Refills the existing buffer with the same layout as createVBO, reallocating it to the new
     * size. Data is released on every path: when no buffer exists, when positions or colors are
     * missing, and after a successful upload.
     */
    public final boolean updateVBOData(PlyReaderNew.PlyData data) {
        if(vboId != -1) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);

            if (data.vertices == null || data.colors == null) {
                data.release("updateVBOData 1");
                return false;
            }

            // 计算总共需要的缓冲区空间
            int bufferSize = (data.vertices.capacity() + data.colors.capacity()) * 4;

            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bufferSize, null, GLES20.GL_STATIC_DRAW);
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, data.vertices.capacity() * 4, data.vertices);
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, data.vertices.capacity() * 4, data.colors.capacity() * 4, data.colors);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            data.release("updateVBOData 2");
            return true;
        } else {
            data.release("updateVBOData 3");
            return false;
        }
    }

    /**
     * Positions are three floats read from offset 0 with a stride of 12 × pointStride bytes.
     * Colors start at vertexcount × 12 bytes, right after the positions when the data held three
     * values per vertex, and are read as three unnormalized GL_INT values with the same stride.
     * Unbinding afterwards leaves the pointers intact, because each attribute keeps the buffer it
     * was set with.
     */
    public final void setAttribPointers(int vertexcount) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);

        GLES20.glVertexAttribPointer(programHandler.aPositionLocation, 3, GLES20.GL_FLOAT, false, 3 * 4 * pointStride, 0);
        
        GLES20.glVertexAttribPointer(
                PointShaderProgramHandler.getAColor(programHandler), 3, GLES20.GL_INT, false, 3 * 4 * pointStride, vertexcount*3 *4);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
}

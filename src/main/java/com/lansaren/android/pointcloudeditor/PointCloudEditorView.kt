/*
 * Hosts the point-cloud editor on a GL surface. The view is its own renderer and forwards surface
 * creation, size changes and every frame to a single World, which owns the scene, the camera and
 * picking. Taps come in through World's click listener. Depending on operateMode, the listener
 * selects or clears a cloud via setCurrentOperatePC, then re-applies that mode's selection and
 * wireframe rules in applyOperateMode. Multi-edit and group-edit keep pre-edit matrices in caches
 * keyed by scanId, so edits can later be committed, reported or rolled back. Grouping reparents
 * clouds under a centroid pivot node in world.secondaryObjectSet until applyGroupEdit or
 * finishGroupEdit puts them back.
 */
package com.lansaren.android.pointcloudeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.RectF
import android.opengl.GLException
import android.renderscript.Double2
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.lifecycle.MutableLiveData

import com.lansaren.android.base.Float2
import com.lansaren.android.base.Float3
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectSnapshot
import com.lansaren.android.model.RenderPreference
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.GLSurfaceView
import com.lansaren.android.render.framework.Object3D
import com.lansaren.android.render.framework.World
import com.lansaren.android.render.glutils.CameraValueNew
import com.lansaren.android.render.glutils.ProjectionVision
import com.lansaren.android.render.glutils.ShaderUtil
import com.lansaren.android.render.objects.BoundingBoxObject
import com.lansaren.android.render.objects.CloseUpObject
import com.lansaren.android.render.objects.CurLocationObject
import com.lansaren.android.render.objects.DynamicLineObject
import com.lansaren.android.render.objects.DynmicPointCloudObject
import com.lansaren.android.render.objects.GridObject
import com.lansaren.android.render.objects.InfiniteGridObject
import com.lansaren.android.render.objects.PanoLocationObject
import com.lansaren.android.render.objects.PointCloudObject
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.ToastUtil

import java.nio.IntBuffer

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * 点云编辑器主视图，基于 OpenGL ES 渲染点云的显示、编辑、对齐和范围调整。
 */
open class PointCloudEditorView(context: Context, attrs: AttributeSet?) : GLSurfaceView(context, attrs),
    GLSurfaceView.Renderer, PCEditor {

    @Volatile
    private var captureRequested: Boolean = false

    /**
     * Invoked from onDrawFrame on the drawing thread, with null when glReadPixels throws
     * GLException.
     */
    private var bitmapCallback: ((Bitmap?) -> Unit)? = null
    private var editorListener: PCEditorListener? = null
    /**
     * These LiveData properties are aliases of World's instances: bTouchUp and bMovedUp both
     * return world.tapLiveData, bScaledStart returns rotateLiveData and bScaledUp returns
     * pressLiveData. Observers of bTouchUp and bMovedUp therefore receive the same events.
     */
    val bTouchUp: MutableLiveData<Boolean> by lazy { world.tapLiveData }
    val bMovedUp: MutableLiveData<Boolean> by lazy { world.tapLiveData }
    val bScaledStart: MutableLiveData<Boolean> by lazy { world.rotateLiveData }
    val bScaledUp: MutableLiveData<Boolean> by lazy { world.pressLiveData }

    /**
     * Only ever changed through setCurrentOperatePC, which sets it together with operateTransform.
     * takeOperateTransform relies on that pairing when it dereferences the backup.
     */
    private var selectedPointObject: PointCloudObject? = null   //当前操作的点云
    /**
     * Copy of the selected cloud's transform, taken at selection time. takeOperateTransform(false)
     * writes it back to undo the edit. It is null whenever nothing is selected.
     */
    private var operateTransform: FloatArray? = null //当前操作所使用的矩阵
    private lateinit var glDisplay: GLSurfaceView

    /**
     * Smoothed heading in radians for updateCurLocation. It can leave the -π..π range, because it
     * is shifted by 2π to follow the target angle along the shorter arc.
     */
    var lastAngle: Double = 0.0

    //4D参数
    private var pendingRangeStart: Float? = null
    /**
     * Together with pendingRangeStart, holds the last range passed to setPendingRange.
     * setDynamicPointCloud applies it to clouds added later. Both stay null until the first call.
     */
    private var pendingRangeEnd: Float? = null
    /**
     * pointSize given to every dynamic cloud added by setDynamicPointCloud. Nothing in this class
     * changes it from 0.
     */
    private var initialBlendFactor = 0.0f
    /**
     * Replaced by updateDisplayData. selectPartOfNodes groups it by colorMode to find the lowest
     * mode, and clearAll empties it and then nulls it.
     */
    var displayModelList: List<PointCloudObject>? = null        //当前显示的点云列表
    /**
     * Holds only the most recently added dynamic cloud. blendFactor, setPendingRange and
     * setPointSize reach just this one and secondDynamicPointCloud, not earlier dynamic clouds
     * still in world.
     */
    private var dynamicPointCloud: DynmicPointCloudObject? = null
    private var secondDynamicPointCloud: DynmicPointCloudObject? = null

    /**
     * Must be null for setCurLocationObject to install a new marker, which is why
     * updateDynamicLineDisplayData nulls it first.
     */
    private var curLocationObject: CurLocationObject? = null                                        //当前轨迹点工具类
    private var panoLocationObject: PanoLocationObject? = null                                        //当前全景图位置工具类

    /**
     * Swapped under the class lock by updateCloseUp, which removes the old object from world
     * before adding the new one.
     */
    private var closeUpObject: CloseUpObject? = null   //特写对象

    /**
     * 非展示模式下传给 world.setWireframe 的状态。
     */
    private var partialRender = false

    /**
     * 每帧绘制前同步给 world.gridForced 的开关。
     */
    var lineEnable = true

    private val tagName = "PointCloudEditorView"
    /**
     * Prefix of the middle node's objectId inside a group. collectPartOfNodes, applyGroupEdit,
     * createGroupEdit and the group callback all find that node by startsWith on this prefix.
     */
    private val midNodeId = "midNode" //中间节点 id 前缀

    /** 世界对象/场景对象 */
    private val world: World = World()

    /**
     * 点云类型，为 2 时使用无限网格。
     */
    private var pointCloudsType = 1


    /**
     * Runs after the properties declared above it but before the plain fields declared below.
     * initView therefore only reads world, editorListener and other fields declared earlier; the
     * lazy properties further down are built on first use.
     */
    init {
        initView()
    }

    /**
     * 初始化 GL 视图、设置渲染器和事件监听器。
     */
    fun initView() {
        //清空着色缓存
        ShaderUtil.programCache.clear()
        // These are flags on the World class, not on this view's world, so creating a view also
        // resets them for any other view in the process.
        World.useElevatedPick = false
        World.editorLocked = false

        // glDisplay is this view itself. Its EGL context is kept across pause, and it asks for
        // client version 2 with the given config sizes.
        this.glDisplay = this
        this.glDisplay.setPreserveEGLContextOnPause(true)
        this.glDisplay.setEGLContextClientVersion(2)
        this.glDisplay.setEGLConfigChooser(8, 8, 8, 8, 24, 0)

        // The view is its own renderer, so onSurfaceCreated, onSurfaceChanged and onDrawFrame
        // below all forward to world.
        this.glDisplay.setRenderer(this)
        // Render mode 1 is chosen when World.edlEnabled is true, otherwise 0. The flag is read
        // only here, so a later change does not switch the mode.
        if (World.edlEnabled) {
            this.glDisplay.setRenderMode(1)
        } else {
            this.glDisplay.setRenderMode(0)
        }

        // world is bound to this surface and given a repaint callback so it can request frames
        // itself. Its drawCallback reports onCancelled to the listener.
        world.initView(context, this.glDisplay)
        world.attachView(this.glDisplay)
        world.setRepaintCallback {
            this.glDisplay.requestRender()
        }
        world.drawCallback = {
            editorListener?.onCancelled()
        }
        this.holder.setFormat(PixelFormat.TRANSPARENT)

        //设置监听事件
        world.setClickListener(object : World.ClickObjectListener {
            // Clicks on generic objects are ignored; only empty space and point clouds change the
            // selection.
            override fun onObjectClicked(object3D: Object3D) {}

            // Empty space deselects in DISPLAY and MULTI_EDITOR only. In DISPLAY, applyOperateMode
            // pushes the null selection to world, while MULTI_EDITOR clears world's selection
            // directly. Every other mode ignores empty clicks.
            override fun onEmptyClicked() {
                if (operateMode == OperateMode.DISPLAY) {
                    setCurrentOperatePC(null)
                    editorListener?.onFinished()
                    applyOperateMode()
                } else if (operateMode == OperateMode.MULTI_EDITOR) {
                    setCurrentOperatePC(null)
                    editorListener?.onFinished()
                    world.selectCloud(null, false, true)
                }
            }

            // Clicking the selected cloud again toggles it off and reports onFinished; any other
            // cloud becomes the selection and is reported with onFileSaved. In SELECT_BE_ALiGN, a
            // second, different cloud is only marked in world and reported with onFileCreated, and
            // the first cloud stays selected. Every path except the empty-selection toast ends in
            // applyOperateMode.
            override fun onCloudClicked(pc: PointCloudObject) {
                when (operateMode) {
                    OperateMode.DISPLAY -> {
                        //再次点击同一个点云则取消选中
                        if (selectedPointObject?.scanId == pc.scanId) {
                            setCurrentOperatePC(null)
                            editorListener?.onFinished()
                        } else {
                            setCurrentOperatePC(pc)
                            editorListener?.onFileSaved(pc.scanId)
                        }
                    }

                    OperateMode.MULTI_EDITOR -> {
                        if (selectedPointObject?.scanId == pc.scanId) {
                            setCurrentOperatePC(null)
                            editorListener?.onFinished()
                        } else {
                            setCurrentOperatePC(pc)
                            editorListener?.onFileSaved(pc.scanId)
                        }
                        // In multi-edit, world receives the clicked cloud even when this click has
                        // just deselected it here.
                        world.selectCloud(pc, false, true)
                    }

                    OperateMode.SELECT_BE_ALiGN -> {
                        // Alignment needs the reference cloud chosen first. Without it, the click
                        // only shows a toast and returns before applyOperateMode.
                        if (selectedPointObject == null) {
                            ToastUtil.showShortToast("currentOperatePC 为空")
                            return
                        }
                        if (selectedPointObject!!.scanId != pc.scanId) {
                            world.selectById(pc.objectId)
                            editorListener?.onFileCreated(pc.scanId)
                        }
                    }

                    else -> {}
                }
                applyOperateMode()
            }
        })
        // The scene starts empty; updateDisplayData adds the grid and the clouds later.
        world.clearObjects()
        requestRender()
        return
    }

    /**
     * The flag only matters in modes other than DISPLAY. applyOperateMode is re-run so the new
     * wireframe state reaches world at once.
     */
    fun setPartialRender(partial: Boolean) {
        partialRender = partial
        applyOperateMode()
    }

    fun setSelectionEnabled(enabled: Boolean) {
        world.setCameraFlag(enabled)
    }

    /**
     * With takeWorld, the cloud keeps its edit and a copy of its current transform is returned.
     * Otherwise the backup taken at selection is written back as the local matrix, undoing the
     * edit, and that backup is returned. Either way the selection is cleared and the mode returns
     * to DISPLAY, which also empties the multi-edit cache. With no selection, an empty array is
     * returned and nothing changes.
     */
    override fun takeOperateTransform(takeWorld: Boolean): FloatArray {
        return selectedPointObject?.let {
            val result = if (takeWorld) {
                it.transform
                    .copyOf()
            } else {
                it.setLocalMatrix(operateTransform!!.copyOf())
                operateTransform!!.copyOf()
            }
            operateTransform = null
            setCurrentOperatePC(null)
            setOperateMode(OperateMode.DISPLAY)
            result
        } ?: FloatArray(0)
    }

    /**
     * Pans only when the cloud's projected origin lies outside the safe rectangle, and then only
     * far enough to put it on the rectangle's edge, along the line towards the rectangle's centre.
     * Without a rectangle, the view inset by width/8 and height/4 is used: for 800×1600 that is
     * (100, 400, 700, 1200). An unknown scanId does nothing.
     */
    fun moveCameraToScan(scanId: String, screenRectF: RectF?) {
        world.findCloudById(scanId)?.let { pc ->
            val safeScreenRectF = if (screenRectF == null) {
                val paddingW = width / 8f
                val paddingH = height / 4f
                RectF(paddingW, paddingH, width - paddingW, height - paddingH)
            } else screenRectF

            // Elements 12 to 14 of the world matrix are its translation, used as the cloud's
            // position.
            val matrix = pc.worldTransform
            val target = worldToScreen(matrix[12], matrix[13], matrix[14])
            if (isInRect(target.x, target.y, safeScreenRectF)) {
                RsLog.logDefault("moveInScreen 已经在屏幕范围内")
                return
            } else {
                //根据safeScreenRectF的上下左右与当前位置的距离值，来确定在safeScreenRectF中点的位置
                val centerX = (safeScreenRectF.right - safeScreenRectF.left) / 2 + safeScreenRectF.left
                val centerY = (safeScreenRectF.bottom - safeScreenRectF.top) / 2 + safeScreenRectF.top
                val rectWidth = safeScreenRectF.right - safeScreenRectF.left
                val rectHeight = safeScreenRectF.bottom - safeScreenRectF.top
                // rectRatio is compared with k, the ratio of horizontal to vertical distance from
                // the target to the centre. When k is at or above rectRatio, the line to the
                // centre meets the left or right edge first; when it is below, it meets the top or
                // bottom edge.
                val rectRatio = rectWidth / rectHeight
                var moveX: Float
                var moveY: Float
                var safeMoveX = centerX
                var safeMoveY = centerY
                // Example: centre (400, 800), rect 600×800 (ratio 0.75) and target (50, 300). Then
                // k = 350/500 = 0.7 < 0.75, so moveY = 800 − 400 − 300 = 100, safeMoveX = 50 +
                // 0.7·100 = 120 and safeMoveY = 400. That is a point on the top edge, on the line
                // to the centre.
                if (target.x < centerX && target.y < centerY) { //1、point在safeScreenRectF中心的左上方
                    val k = (centerX - target.x) / (centerY - target.y)
                    if (k >= rectRatio) {
                        moveX = centerX - rectWidth / 2 - target.x
                        safeMoveX = moveX + target.x
                        safeMoveY = target.y + moveX / k
                    } else if (k < rectRatio) {
                        moveY = centerY - rectHeight / 2 - target.y
                        safeMoveX = target.x + k * moveY
                        safeMoveY = moveY + target.y
                    }
                } else if (target.x < centerX && target.y > centerY) { //2、point在safeScreenRectF中心的左下方
                    val k = (centerX - target.x) / (target.y - centerY)
                    if (k >= rectRatio) {
                        moveX = centerX - rectWidth / 2 - target.x
                        safeMoveX = moveX + target.x
                        safeMoveY = target.y - moveX / k
                    } else if (k < rectRatio) {
                        moveY = target.y - (centerY + rectHeight / 2)
                        safeMoveX = target.x + k * moveY
                        safeMoveY = target.y - moveY
                    }
                } else if (target.x > centerX && target.y > centerY) { //3、point在safeScreenRectF中心的右下方
                    val k = (target.x - centerX) / (target.y - centerY)
                    if (k >= rectRatio) {
                        moveX = target.x - (centerX + rectWidth / 2)
                        safeMoveX = target.x - moveX
                        safeMoveY = target.y - moveX / k
                    } else if (k < rectRatio) {
                        moveY = target.y - (centerY + rectHeight / 2)
                        safeMoveX = target.x - k * moveY
                        safeMoveY = target.y - moveY
                    }
                } else if (target.x > centerX && target.y < centerY) { //4、point在safeScreenRectF中心的右上方
                    val k = (target.x - centerX) / (centerY - target.y)
                    if (k >= rectRatio) {
                        moveX = target.x - (centerX + rectWidth / 2)
                        safeMoveX = target.x - moveX
                        safeMoveY = target.y + moveX / k
                    } else if (k < rectRatio) {
                        moveY = centerY - rectHeight / 2 - target.y
                        safeMoveX = target.x - k * moveY
                        safeMoveY = moveY + target.y
                    }
                } else if (target.x < centerX && target.y == centerY) { //5、point在safeScreenRectF中心的正左方
                    safeMoveX = centerX - rectWidth / 2 - target.x + target.x
                    safeMoveY = target.y
                } else if (target.x > centerX && target.y == centerY) { //6、point在safeScreenRectF中心的正右方
                    safeMoveX = target.x - (target.x - (centerX + rectWidth / 2))
                    safeMoveY = target.y
                } else if (target.x == centerX && target.y < centerY) { //7、point在safeScreenRectF中心的正上方
                    safeMoveY = target.y + (centerY - rectHeight / 2 - target.y)
                    safeMoveX = target.x
                } else if (target.x == centerX && target.y > centerY) { //8、point在safeScreenRectF中心的正下方
                    safeMoveY = target.y - (target.y - (centerY + rectHeight / 2))
                    safeMoveX = target.x
                }
                // The look-at centre gets the world offset between the cloud and the edge point
                // added on x and z, with y set to 0. The result's a and b from screenToWorldPoint
                // are used as world x and z.
                val safeMoveMatrix = MatrixUtil.identityMatrix()
                safeMoveMatrix[12] = getLookAtCenter()[0]
                safeMoveMatrix[13] = getLookAtCenter()[1]
                safeMoveMatrix[14] = getLookAtCenter()[2]
                val pointMoveTo = screenToWorldPoint(safeMoveX, safeMoveY, 0f)
                val result = Float3(
                    safeMoveMatrix[12] + (matrix[12] - pointMoveTo.a),
                    0f,
                    safeMoveMatrix[14] + (matrix[14] - pointMoveTo.b)
                )
                moveTo(result, null, true)
            }
        }
    }

    /**
     * 将编组节点中间节点下的点云重新放回 world
     */
    fun collectPartOfNodes(pc: PointCloudObject) {
        // Only group nodes named with the partOfNOdes prefix by selectPartOfNodes are handled;
        // anything else returns unchanged.
        if (!pc.objectId.startsWith("partOfNOdes")) {
            return
        }
        //1、先找到midNode节点
        var midNode = PointCloudObject("")
        midNode.worldTransform
        // If several children carry the midNode prefix, the last one found wins.
        pc.children?.forEach { child ->
            if (child.objectId != null && child.objectId.startsWith(midNodeId)) {
                midNode = child as PointCloudObject
            }
        }
        if (midNode.objectId.isEmpty()) {
            return
        }
        //将中间节点的点云脱离出来
        midNode.children.forEach {
            val i = it as PointCloudObject
            i.setUseColor(false)
            world.addObject(i)
            requestRender()
            i.setLocalMatrix(i.worldTransform)
            i.setParent(null)
        }
        // After the loop, both the middle node's children and the whole secondaryObjectSet are
        // cleared, so every group leaves the set, not just pc.
        midNode.children.clear()
        world.secondaryObjectSet.clear()
    }

    fun moveViewBy(offsetX: Float, offsetY: Float) {
        world.panGesture(offsetX, offsetY)
    }

    /**
     * Ends a multi-edit. With hasChange, each cached cloud's current transform is returned as its
     * new matrix. Without it, each cloud is put back to its cached pre-edit matrix, and that
     * matrix is returned. Only scanIds still in pointCloudObjectList appear in the result. The
     * cache, the backup and the selection are cleared, and the mode goes back to DISPLAY.
     */
    fun collectMatrixCaches(hasChange: Boolean): MutableMap<String, FloatArray> {
        val result = mutableMapOf<String, FloatArray>()
        if (hasChange) {
            multiEditPcMatrixCaches.keys.forEach { scanId ->
                pointCloudObjectList.find { it.scanId == scanId }?.run {
                    result[scanId] = transform
                }
            }
        } else {
            multiEditPcMatrixCaches.keys.forEach { scanId ->
                pointCloudObjectList.find { it.scanId == scanId }?.run {
                    setLocalMatrix(multiEditPcMatrixCaches[scanId])
                    result[scanId] = multiEditPcMatrixCaches[scanId]!!
                }
            }
        }
        multiEditPcMatrixCaches.clear()
        operateTransform = null
        setCurrentOperatePC(null)
        setOperateMode(OperateMode.DISPLAY)
        return result
    }

    /**
     * Rolls back a group edit. Every cloud recorded in groupEditPcMatrixCaches gets its pre-group
     * world matrix as its local matrix: first the clouds already in world, then those still under
     * a group's middle node, which are detached and added back to world. Afterwards every world
     * cloud shows its markers with scale 1, and both the cache and the group set are emptied.
     */
    fun applyGroupEdit() {
        groupEditPcMatrixCaches.keys.forEach { scanId ->
            world.findCloudById(scanId)?.run {
                setLocalMatrix(groupEditPcMatrixCaches[scanId])
            }
        }
        world.secondaryObjectSet.forEach {
            val midNode = it.children.find { child -> child.objectId.startsWith(midNodeId) }
            midNode?.run {
                groupEditPcMatrixCaches.keys.forEach { scanId ->
                    children.find { child -> (child as PointCloudObject).scanId == scanId }?.run {
                        midNode.removeChild(this)

                        if (this is PointCloudObject) {
                            this.setUseColor(false)
                            world.addObject(this)
                            this@PointCloudEditorView.requestRender()
                            this.setLocalMatrix(groupEditPcMatrixCaches[scanId])
                            this.setParent(null)
                        }

                    }
                }
            }
        }

        //全部显示marker
        world.objectSet.forEach {
            if (it is PointCloudObject) {
                it.setMarkersVisible(true)
                it.setScale(1f)
            }
        }
        groupEditPcMatrixCaches.clear()
        world.secondaryObjectSet.clear()
    }

    /**
     * Empties the scene and both display collections. displayModelList is cleared through a
     * MutableList cast before it is dropped, so the list object passed to updateDisplayData is
     * emptied as well.
     */
    fun clearAll() {
        world.updateAllObjects()
        world.clearObjects()
        pointCloudObjectList.clear()

        (displayModelList as MutableList<PointCloudObject>?)?.clear()
        displayModelList = null
        glDisplay.requestRender()
    }

    /**
     * Refreshes the selected cloud's icons before the selection is dropped, then re-applies the
     * mode so world sees the empty selection.
     */
    fun cancelCurrentOperate() {
        selectedPointObject?.updateIcons()
        setCurrentOperatePC(null)
        applyOperateMode()
    }

    /**
     * 取消之前的编辑,实际是将原点云的localMatrix置为原来保留的矩阵
     */
    fun restoreMultiEditMatrices() {
        multiEditPcMatrixCaches.forEach {
            pointCloudObjectList.find { p ->
                p.scanId == it.key
            }?.run {
                setLocalMatrix(it.value)
            }
        }
        requestRender()
    }

    /**
     * 结束编组编辑，返回编组中变化点云的世界矩阵
     */
    override fun finishGroupEdit(): MutableMap<String, Array<Float>> {
        //先将全部中间节点下的点云全部收集到world.objectSet中
        world.secondaryObjectSet.forEach {
            collectPartOfNodes(it as PointCloudObject)
        }
        //全部显示markers
        world.objectSet.forEach {
            if (it is PointCloudObject) {
                it.setMarkersVisible(true)
                it.setScale(1f)
            }
        }
        groupEditPcMatrixCaches.clear()
        setOperateMode(OperateMode.DISPLAY)
        val data = mutableMapOf<String, Array<Float>>()
        groupChangePcs.forEach {
            data[it.scanId] = it.worldTransform.toTypedArray()
        }
        groupChangePcs.clear()
        return data
    }

    /**
     * Converts through world.screenToWorldFromMatrix using x and y only. moveCameraToScan treats
     * the result's a and b as world x and z.
     */
    fun screenToWorldPoint(fx: Float, fy: Float, z: Float): Float2 {
        return world.screenToWorldFromMatrix(fx, fy)
    }

    /**
     * 创建新的编组点
     * @param scanIds 编组的扫描点id集合
     */
    override fun selectPartOfNodes(scanIds: MutableSet<String>): Boolean {
        world.secondaryObjectSet.forEach {
            collectPartOfNodes(it as PointCloudObject)
        }

        // The current time in milliseconds gives the group its name suffix and scanId; the middle
        // node's scanId is that value with 100 in front.
        val prefix = System.currentTimeMillis().toString()
        val partOfNodes = PointCloudObject("")
        partOfNodes.mode = pointCloudsType
        partOfNodes.setCallback(object : PointCloudObject.Callback {
            override fun onProgress(progress: Float) {
                editorListener?.onProgress(progress)
            }

            // When the group reports busy, every cloud under the middle node is recorded in
            // groupChangePcs for finishGroupEdit, and the group's scanId goes to onFailed.
            override fun onBusyChanged() {
                val midNode = partOfNodes.children.find { it.objectId.startsWith(midNodeId) }
                midNode?.run {
                    midNode.children.forEach {
                        groupChangePcs.add(it as PointCloudObject)
                    }
                }
                editorListener?.onFailed(partOfNodes.scanId)
            }

            override fun onPlyLoaded() {
                world.requestRender()
            }
        })

        //点云命名
        partOfNodes.setName("partOfNOdes$prefix")
        partOfNodes.scanId = prefix

        //中间节点，控制中心点
        val midNodePC = PointCloudObject("")
        midNodePC.setName("$midNodeId$prefix")
        midNodePC.scanId = "100$prefix"

        //收集全部子节点的中心点位置信息
        var nodeCount = 0f


        var centerVec = Float3(0f, 0f, 0f)
        //按照colorMode分组，取最小值
        val groupBy = this.displayModelList?.groupBy { it.colorMode }
        val min: Int? = groupBy?.minOfOrNull { it.key }


        scanIds.forEach {
            if (it.isEmpty()) {
                return@forEach
            }
            val currentPC = world.findCloudById(it)
            currentPC?.run {
                world.objectSet.remove(this)
                // Only the first matrix per scanId is kept. Regrouping a cloud therefore keeps its
                // matrix from before the first group, and applyGroupEdit can still roll back to
                // it.
                if (!groupEditPcMatrixCaches.containsKey(it)) {
                    groupEditPcMatrixCaches[it] = this.worldTransform.copyOf()
                }
                //colorMode在可见范围内且不是最小值时，设置点云使用颜色
                if (world.visibleFloors?.contains(this.colorMode) == true) {
                    val floor = this.colorMode
                    if (min == null || floor != min) {
                        this.setUseColor(true)
                    }
                }
                midNodePC.addChild(this)

                //计算中心点位置
                if (world.visibleFloors?.contains(this.colorMode) == true) {
                    nodeCount += 1
                    val localMatrix = this.worldTransform
                    centerVec.x += localMatrix[12]
                    centerVec.y += localMatrix[13]
                    centerVec.z += localMatrix[14]
                }
            }
        }

        //求其他节点点的中心点 position设置为中心点，中间节点取负数
        if (nodeCount > 0f) {
            centerVec = Float3(
                centerVec.x / nodeCount,
                centerVec.y / nodeCount, centerVec.z / nodeCount
            )
        }

        partOfNodes.setPosition(centerVec.x, centerVec.y, centerVec.z)
        midNodePC.setPosition(-centerVec.x, -centerVec.y, -centerVec.z)
        //将中间节点挂到编组节点下，并将编组节点加入world.secondaryObjectSet
        partOfNodes.addChild(midNodePC)
        world.secondaryObjectSet.add(partOfNodes)
        partOfNodes.showRotateButton(false, 0.5f)
        world.selectCloud(partOfNodes, false, false)
        //标签文字
        if (this.labelState.first) {
            val text = this.lookupLabel(this.world.visibleFloors?.first())
            partOfNodes.setLabel(this.world.visibleFloors?.first(), text)
        }

        return true
    }

    /**
     * 创建编组
     * selectScanIds 选中的需要编辑的点云id
     * lastEditIds 以其中心点移动相机的点云id
     */
    fun createGroupEdit(
        selectScanIds: MutableSet<String>,
        compareScanIds: MutableSet<String>,
        lastEditIds: MutableSet<String>?
    ): Boolean {
        // Enters GROUP_EDITOR, then centres the camera on the mean position of the lastEditIds
        // clouds, hiding their markers and resetting their scale. Each cloud is looked up in group
        // middle nodes before world. The group itself is then built from selectScanIds by
        // selectPartOfNodes, which dissolves existing groups first. Example: clouds at (0,0,0) and
        // (4,0,2) move the camera to (2,0,1).
        var nodeCount = 0f
        var locationVec = Float3(0f, 0f, 0f)
        setOperateMode(OperateMode.GROUP_EDITOR)
        lastEditIds?.let {
            it.forEach { scanId ->
                if (scanId.isEmpty()) {
                    return@forEach
                }
                var currentPC: PointCloudObject? = null
                // Every group is searched, so a scanId found in several middle nodes resolves to
                // the last match.
                world.secondaryObjectSet.forEach { pc ->
                    val midNode = pc.children.find {
                        it.objectId.startsWith(midNodeId)
                    }
                    midNode?.run {
                        val findNode = midNode.children.find { node ->
                            (node as PointCloudObject).scanId == scanId
                        }
                        findNode?.run {
                            currentPC = this as PointCloudObject
                        }
                    }
                }
                if (currentPC == null) {
                    currentPC = world.findCloudById(scanId)
                }
                currentPC?.run {
                    //隐藏markers
                    currentPC!!.setMarkersVisible(false)
                    //求得中心点集合
                    nodeCount += 1
                    val matrix = currentPC!!.worldTransform
                    locationVec.x += matrix[12]
                    locationVec.y += matrix[13]
                    locationVec.z += matrix[14]

                    currentPC!!.setScale(1f)
                }
            }
            if (nodeCount > 0f) {
                locationVec =
                    Float3(locationVec.x / nodeCount, locationVec.y / nodeCount, locationVec.z / nodeCount)
                moveTo(locationVec, null, true)
            }
        }

        //生成新的编组
        return selectPartOfNodes(selectScanIds)

    }

    /**
     * When true, updateCurLocation moves the camera to every new location.
     */
    var bFlowCurLocation: Boolean
        get() = world.bFlowCurlocation
        set(value) {
            world.bFlowCurlocation = value
        }

    /**
     * When this is also true, updateCurLocation turns the camera to follow the direction of
     * travel.
     */
    var bFlowLatitude: Boolean
        get() = world.bFlowLatitude
        set(value) {
            world.bFlowLatitude = value
        }

    /**
     * Stored as the dynamic clouds' pointSize. Reads come from the latest dynamic cloud and give 0
     * when there is none.
     */
    var blendFactor: Float
        get() = dynamicPointCloud?.pointSize ?: 0f
        set(value) {
            dynamicPointCloud?.pointSize = value
            secondDynamicPointCloud?.pointSize = value
        }

    val cameraValue: CameraValueNew
        get() = world.cameraValue

    /**
     * Converts back from the object's axes: position (x, y, z) is returned as (x, z, -y), the
     * inverse of the (x, -z, y) mapping in updateCurLocation. Without a location object, the
     * origin is returned.
     */
    fun getCurLocation(): Float3 {
        return curLocationObject?.let { Float3(it.position.x, it.position.z, -it.position.y) } ?: Float3(0f, 0f, 0f)
    }


    fun getCurrentDimension(): Int {
        return this.dimension
    }

    /**
     * Reads world's selection, not selectedPointObject.
     */
    fun getCurrentPointObject(): PointCloudObject? {
        return world.selectedCloud
    }

    fun getEdlEnabled(): Boolean {
        return World.edlFactorEnabled
    }

    /**
     * @return 观察中心点
     */
    override fun getLookAtCenter(): FloatArray {
        // moveCameraToScan reads indexes 0 to 2 of this array as the look-at point.
        return world.cameraPosition
    }

    /**
     * Copies the camera state: zoom goes to radius, pitch to moveToLa and yaw to moveToLon,
     * together with the projection, the centre and the current dimension.
     */
    fun getRenderSnapshot(): ProjectSnapshot {

        val snapshot = ProjectSnapshot()
        snapshot.displayDimension = getCurrentDimension()
        snapshot.radius = cameraValue.getZoom()
        snapshot.moveToLa = cameraValue.getPitch()
        snapshot.moveToLon = cameraValue.getYaw()
        snapshot.projection = when (cameraValue.getProjection()) {
            ProjectionVision.PARALLEL -> ProjectSnapshot.Projection.PARALLEL
            ProjectionVision.PERSPECTIVE -> ProjectSnapshot.Projection.PERSPECTIVE
        }
        snapshot.objectCenter = Float3(cameraValue.getCenterX(), cameraValue.getCenterY(), cameraValue.getCenterZ())
        return snapshot
    }

    override fun getSelectedPointObject(): PointCloudObject? {
        return selectedPointObject
    }

    /**
     * An empty id counts as a deselect and succeeds; an unknown id shows a toast and returns
     * false. Unlike setCurrentSelectObject, applyOperateMode is not called here.
     */
    override fun selectPointById(id: String): Boolean {
        if (id.isEmpty()) {
            cancelCurrentOperate()
            return true
        }
        val pointCloudObject = world.findCloudById(id) ?: run {
            ToastUtil.showShortToast("点位没有找到")
            return false
        }
        setCurrentOperatePC(pointCloudObject)
        return true
    }

    fun setClipRange(scaleTexMin: Float, scaleTexMax: Float, scaleGeoMin: Float, scaleGeoMax: Float) {
        world.setCameraRange(scaleTexMin, scaleTexMax, scaleGeoMin, scaleGeoMax)
    }

    fun setLimitSize(index: Int, x: Float, y: Float) {
        world.updateDynamicObjects(index, x, y)
    }

    /**
     * Forwards to setSectionIndexMap without a names map.
     */
    override fun setSectionIndexScale(scale: Float, indexes: IntArray?) {
        setSectionIndexMap(scale, indexes, null)
    }

    fun setSectionIndexMap(scale: Float, indexes: IntArray?, namesMap: Map<Int, String>?) {
        world.setFloorData(scale, indexes, namesMap)
    }

    /**
     * Every repaint request, including those from world's repaint callback, also notifies
     * onStarted.
     */
    override fun requestRender() {
        super.requestRender()
        this.editorListener?.onStarted()

    }

    /**
     * 将相机移动到指定位置。
     *
     * @param to 目标世界坐标，为 null 时不移动。
     * @param coordinateLatLon 目标经纬度角度，为 null 时不旋转。
     * @param animated 传给 world.setCameraTarget 的标记。
     * @return to 为 null 时返回 false，否则返回 true。
     */
    override fun moveTo(to: Float3?, coordinateLatLon: Float2?, animated: Boolean): Boolean {
        if (to == null) return false

        world.setCameraTarget(to, coordinateLatLon, animated)
        return true
    }

    /**
     * 设置动态点云的范围，之后加入的动态点云也会使用该范围。
     *
     * @param start 范围起始值。
     * @param end 范围结束值。
     */
    fun setPendingRange(start: Float, end: Float) {
        pendingRangeStart = start
        pendingRangeEnd = end
        dynamicPointCloud?.run {
            setRange(start, end)
        }
        secondDynamicPointCloud?.run {
            setRange(start, end)
        }
    }

    /**
     * Reaches only clouds currently in world.objectSet, not grouped clouds under a middle node.
     */
    fun setPartOfPointCloudsEditable(enable: Boolean) {
        world.objectSet.forEach {
            if (it is PointCloudObject) {
                it.setEnabled2(enable)
            }
        }
    }

    /**
     * lineEnable is copied into world before each draw, so toggling it shows on the next frame.
     * The capture runs after world has drawn, so the pixels read belong to this frame.
     */
    override fun onDrawFrame(gl10: GL10) {
        editorListener?.onStarted()
        world.gridForced = lineEnable
        world.onDrawFrame(gl10)

        if (captureRequested) {
            captureRequested = false
            val bitmap = readPixelsBitmap(0, 0, width, height, gl10)
            bitmapCallback?.invoke(bitmap)
        }
    }

    /**
     * 读取当前帧像素生成 Bitmap，上下翻转并交换 R/B 通道
     */
    fun readPixelsBitmap(x: Int, y: Int, width: Int, height: Int, gl: GL10): Bitmap? {

        // glReadPixels fills rows bottom-up with the bytes R, G, B, A; in an int buffer on a
        // little-endian device each value reads as ABGR. The loop writes row i to row height-1-i
        // and swaps the R and B bytes to get the ARGB that Bitmap expects. Example: 0xFF112233
        // keeps 0xFF002200, gains red 0x330000 and blue 0x11, and becomes 0xFF332211.
        val bitmap: Bitmap
        val bitmapBuffer = IntArray(width * height)
        val bitmapSource = IntArray(width * height)
        val intBuffer = IntBuffer.wrap(bitmapBuffer)
        intBuffer.position(0)
        try {
            gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer)
            var offset1: Int
            var offset2: Int
            // With a height of 4, row 0 is written to row 3 and row 3 to row 0.
            for (i in 0 until height) {
                offset1 = i * width
                offset2 = (height - i - 1) * width
                for (j in 0 until width) {
                    val texturePixel = bitmapBuffer[offset1 + j]
                    val blue = texturePixel shr 16 and 0xff
                    val red = texturePixel shl 16 and 0x00ff0000
                    val pixel = texturePixel and -0xff0100 or red or blue
                    bitmapSource[offset2 + j] = pixel
                }
            }
        } catch (e: GLException) {
            // A GL error yields null, which onDrawFrame passes on to the callback.
            return null
        }

        bitmap = Bitmap.createBitmap(bitmapSource, width, height, Bitmap.Config.ARGB_8888)
        return bitmap
    }

    override fun onSurfaceChanged(gl10: GL10?, width: Int, height: Int) {
        world.onSurfaceChanged(gl10, width, height)
    }

    override fun onSurfaceCreated(gl10: GL10?, eglConfig: EGLConfig?) {
        world.onSurfaceCreated(gl10, eglConfig)
    }

    /**
     * Undoes hideAllPointClouds and hideOtherPointClouds for clouds in world, and resets their
     * scale to 1.
     */
    fun resetAllPointClouds() {
        world.objectSet.forEach {
            if (it is PointCloudObject) {
                //显示全部的markers
                it.setMarkersVisible(true)
                it.setScale(1f)
            }
        }
    }

    fun animateTo(
        center: Float3,
        scale: Float,
        transitImage: Boolean,
        onStart: (center: Float3) -> Unit
    ): Boolean {
        // Returns true whatever world.showImageAt does; onStart is handed to world along with the
        // centre.
        world.showImageAt(center, scale, transitImage, onStart)
        return true
    }

    /**
     * Only one callback is held. A second call before the next frame replaces the first, and both
     * requests produce a single capture. The bitmap arrives on the thread that runs onDrawFrame.
     */
    fun captureBitmap(callback: (Bitmap?) -> Unit) {
        this.bitmapCallback = callback
        this.captureRequested = true
        requestRender()
    }

    fun setCameraScale(scale: Float) {
        world.liftSelected(scale)
    }

    /**
     * 设置是否使用高精度点云
     */
    override fun setAccuratePC(c: Boolean) {
        // Stored in the static World.editorLocked, which initView resets to false.
        World.editorLocked = c
    }

    fun setCameraMaxScale(scale: Float) {
        world.setCameraX(scale)
    }

    fun setCameraMinScale(scale: Float) {
        world.setCameraY(scale)
    }

    /**
     * 设置当前的点云对象
     */
    override fun setCurrentSelectObject(pc: PointCloudObject?) {
        // Passing the current selection does nothing, so its matrix backup is not overwritten with
        // the already edited transform.
        if (pc == selectedPointObject) {
            return
        }
        this.setCurrentOperatePC(pc)
        applyOperateMode()
    }

    override fun setFreedomMoving(enable: Boolean) {
        World.useElevatedPick = enable
    }

    /**
     * Lagging point that updateCurLocation measures heading from. It moves 2% of the way towards
     * each new location, so the heading follows the recent path rather than the last step.
     */
    var lastpt: Float3 = Float3(0f, 0f, 0f)

    fun setLookAtSectionIndex(
        lookAtModeSections: Map<Int, IntArray>?
    ) {
        // A null map still sends an empty map to world. Each IntArray is converted to Array<Int>
        // for world.setSectionMap.
        val lookAtModeSectionsTmp = mutableMapOf<Int, Array<Int>>()
        if (lookAtModeSections != null) {
            lookAtModeSections.forEach { (k, v) -> lookAtModeSectionsTmp[k] = v.toTypedArray() }
        }
        world.setSectionMap(lookAtModeSectionsTmp)
        requestRender()
    }

    override fun setPointCloudsType(type: Int) {
        pointCloudsType = type
    }

    fun setPointSize(size: Float) {
        // Writes to the dynamic clouds' alpha, whereas blendFactor writes their pointSize.
        this.dynamicPointCloud?.alpha = size
        this.secondDynamicPointCloud?.alpha = size
    }

    fun setProjection(cameraProjectionVision: ProjectionVision) {
        world.setProjectionVision(cameraProjectionVision)
    }

    fun setCloseUpObject(closeUpObject: CloseUpObject) {
        // updateCloseUp takes the same class lock again; JVM monitors are reentrant, so the
        // nesting does not block.
        synchronized(PointCloudEditorView::class.java) {
            updateCloseUp(closeUpObject)
        }
    }

    /**
     * Sets the location marker's target with axes mapped as (x, -z, y). If following is on, the
     * camera moves to the location. With heading follow also on, yaw comes from lastAngle while
     * pitch stays at the camera's target pitch.
     */
    fun updateCurLocation(location: Float3, coordinateLatLon: Float2? = null) {
        curLocationObject?.setTarget(location.x, -location.z, location.y)
        getCurLocation()

        val targetPitch = world.cameraValue.getTargetPitch()
        if (bFlowCurLocation) {
            var latLon: Float2? = null
            if (bFlowLatitude) {
                val relativePoint = Double2((location.x - lastpt.x).toDouble(), (location.y - lastpt.y).toDouble())
                // Heading is atan2 of the x,y offset from lastpt and only updates when the squared
                // offset exceeds 0.1. Otherwise latLon stays null and the camera moves without
                // turning.
                val dstAngle: Double = Math.atan2(relativePoint.y, relativePoint.x)
                //重新计算角度
                if (relativePoint.y * relativePoint.y + relativePoint.x * relativePoint.x > 0.1) {
                    // Adding or subtracting 2π makes lastAngle approach along the shorter arc. For
                    // example, lastAngle 3.0 and target -3.0 differ by -6.0, so lastAngle becomes
                    // about -3.283, then moves 2% towards -3.0, ending near -3.277.
                    if (dstAngle - lastAngle > 3.1415926) {
                        lastAngle += 6.2831852
                    } else if (dstAngle - lastAngle < -3.1415926) {
                        lastAngle -= 6.2831852
                    }
                    lastAngle += (dstAngle - lastAngle) * 0.02
                    // Yaw in degrees is 180 minus the smoothed heading in degrees, so a heading of
                    // 0 gives 180.
                    latLon =
                        Float2((Math.toDegrees(-lastAngle) + 180f).toFloat(), targetPitch)
                    lastpt.x = (lastpt.x + (location.x - lastpt.x) * 0.02).toFloat()
                    lastpt.y = (lastpt.y + (location.y - lastpt.y) * 0.02).toFloat()
                }
            }
            moveTo(location, latLon, true)
        }

    }



    /**
     * Defaults to 2. setDimension also pushes it to world's select mode, and getRenderSnapshot
     * saves it.
     */
    private var dimension: Int = 2

    override fun setDimension(dimension: Int) {
        this.dimension = dimension
        world.setSelectMode(dimension)
    }

    /**
     * Removes any existing close-up before adding the new one; passing null just removes it.
     */
    fun updateCloseUp(newCloseUpObject: CloseUpObject?) {
        synchronized(PointCloudEditorView::class.java) {
            closeUpObject?.let {
                world.removeObject(it)
                this.closeUpObject = null
            }
            newCloseUpObject?.let {
                this.closeUpObject = newCloseUpObject
                world.addObject(newCloseUpObject)
                requestRender()
            }
        }
    }

    /**
     * Type 2 keeps non-cloud objects such as dynamic clouds and lines, and swaps in the infinite
     * grid. Any other type clears the whole scene and adds the finite grid. In both cases
     * pointCloudObjectList becomes exactly the new list. setPointCloudsType must be called before
     * this to take effect.
     */
    override fun updateDisplayData(newDisplayModelList: List<PointCloudObject>) {
        synchronized(PointCloudEditorView::class.java) {
            this.displayModelList = newDisplayModelList

            if (pointCloudsType == 2) {
                world.objectSet.removeAll { it is PointCloudObject || it is InfiniteGridObject }
                world.addObject(this.infiniteGridObj)

            } else {
                world.clearObjects()
                world.addObject(this.gridObj)
            }
            pointCloudObjectList.clear()
            newDisplayModelList.forEach {
                pointCloudObjectList.add(it)
                world.addObject(it)
            }

            world.refreshVisibility()
            requestRender()
        }
    }

    /**
     * At most one pano marker is in world; the old one is removed before the new one is added.
     */
    fun updatePanoLocation(newPanoLocationObject: PanoLocationObject) {
        synchronized(PointCloudEditorView::class.java) {
            panoLocationObject?.let {
                world.removeObject(it)
                this.panoLocationObject = null
            }
            this.panoLocationObject = newPanoLocationObject
            world.addObject(newPanoLocationObject)
            requestRender()
        }
    }


    /**
     * 更新4D动态显示列表
     *
     * @param newDisplayModelList List<DynmicPointCloudObject>
     */
    fun updateDynamicDisplayData(newDisplayModelList: List<DynmicPointCloudObject>) {
        // Drops all dynamic clouds from world, then adds each new one. After the loop,
        // dynamicPointCloud is the last one in the list, and each has received the pending range.
        synchronized(PointCloudEditorView::class.java) {
            world.objectSet.removeAll { it is DynmicPointCloudObject }
            for (dynmicPointCloudObject in newDisplayModelList) {
                this.setDynamicPointCloud(dynmicPointCloudObject)
            }
        }
    }

    /**
     * 更新4D轨迹线
     *
     * @param newDisplayModelList List<DynamicLineObject>
     */
    fun updateDynamicLineDisplayData(newDisplayModelList: List<DynamicLineObject>) {
        // Existing lines, the location marker and bounding boxes are removed. The bounding box is
        // added back every time, and a new location marker only when there are lines.
        // curLocationObject is nulled so that setCurLocationObject accepts the new marker.
        synchronized(PointCloudEditorView::class.java) {
            world.objectSet.removeAll { it is DynamicLineObject || it is CurLocationObject || it is BoundingBoxObject }
            curLocationObject = null
            world.addObject(boundingBoxObject)
            if (newDisplayModelList.isNotEmpty()) {
                setCurLocationObject(CurLocationObject())
            }

            for (dynamicLineObject in newDisplayModelList) {
                this.setPathLineObject(dynamicLineObject)
            }
        }
    }

    /**
     * 设置4D动态点云
     *
     * @param dynmicPointCloudObject DynmicPointCloudObject
     */
    fun setDynamicPointCloud(dynmicPointCloudObject: DynmicPointCloudObject) {
        synchronized(PointCloudEditorView::class.java) {
            dynamicPointCloud = dynmicPointCloudObject

            // pointSize is reset to initialBlendFactor, so a blendFactor set earlier does not
            // carry over to a new cloud, while the pending range below does.
            dynamicPointCloud?.pointSize = initialBlendFactor
            world.addObject(dynmicPointCloudObject)
            requestRender()
            //需要设置范围
            val rangeStart = pendingRangeStart
            val rangeEnd = pendingRangeEnd
            if (rangeStart != null && rangeEnd != null) {
                dynamicPointCloud?.setRange(rangeStart, rangeEnd)
            }
        }
    }

    /**
     * 设置4D运动点位对象
     *
     * @param curLocationObject CurLocationObject
     */
    fun setCurLocationObject(curLocationObject: CurLocationObject) {
        synchronized(PointCloudEditorView::class.java) {
            if (this.curLocationObject == null) {
                this.curLocationObject = curLocationObject
                world.addObject(curLocationObject)
                requestRender()
            }
        }
    }

    /**
     * 设置4D运行轨迹线
     *
     * @param dynamicLineObject DynamicLineObject
     */
    fun setPathLineObject(dynamicLineObject: DynamicLineObject) {
        synchronized(PointCloudEditorView::class.java) {
            // Keeps only the last line added; earlier lines remain in world.
            pathLineObject = dynamicLineObject
            world.addObject(dynamicLineObject)
            requestRender()
        }
    }

    /**
     * 设置全景图位置对象
     *
     * @param panoLocation PanoLocationObject
     */
    fun setPanoLocation(panoLocation: PanoLocationObject) {
        synchronized(PointCloudEditorView::class.java) {
            updatePanoLocation(panoLocation)
        }
    }

    /**
     * first switches group labels on in selectPartOfNodes; second is the point scale that
     * setLabelState passes to world.
     */
    private var labelState = Pair(false, 1f)
    /**
     * Hides markers only for clouds in world.objectSet; resetAllPointClouds shows them again.
     */
    fun hideAllPointClouds() {
        world.objectSet.forEach {
            if (it is PointCloudObject) {
                it.setMarkersVisible(false)
            }
        }
    }


    /**
     * 隐藏除当前选中点云以外的点云 markers
     */
    fun hideOtherPointClouds() {
        world.objectSet.forEach {
            if (it is PointCloudObject) {
                // Compared by reference with world's selection, not with selectedPointObject.
                if (world.selectedCloud != it) {
                    it.setMarkersVisible(false)
                }
            }
        }
    }

    fun setLabelState(labelState: Pair<Boolean, Float>) {
        this.world.clearVisibility()
        this.labelState = labelState
        this.world.setPointScale(labelState.second)
    }


    /**
     * 此处坐标为控件的实际坐标
     */
    fun isInRect(cx: Float, cy: Float, screenRectF: RectF): Boolean {
        val x0: Float = screenRectF.left
        val y0 = screenRectF.top
        val x1: Float = screenRectF.right
        val y1: Float = screenRectF.bottom
        // Left and top edges count as inside, the right edge as outside and the bottom edge as
        // inside. For rect (100, 400, 700, 1200), x = 700 fails while y = 1200 passes.
        return cx >= x0 && cx < x1 && cy >= y0 && cy <= y1
    }

    /**
     * 设置是否开启edl
     */
    fun setEdlEnabled(flag: Boolean) {
        synchronized(PointCloudEditorView::class.java) { World.edlFactorEnabled = flag }
    }

    /**
     * @param makeSure Boolean 传给 world.finishHeightCutSquare
     * @return Float
     */
    override fun finishHeightCutSquare(makeSure: Boolean): Float {
        // The result of world.removeImageView, converted to Float.
        return world.removeImageView(makeSure).toFloat()
    }

    override fun setEditorListener(listener: PCEditorListener) {
        editorListener = listener
    }

    /**
     * 根据触摸事件拾取3D物体
     * @param e MotionEvent
     */
    fun pickObjectAt(e: MotionEvent): Object3D? {
        return world.pickObjectAt(e)
    }

    fun lookupLabel(scan: Int?): String {
        // Returns an empty string when scan is null, has no entry in nameMap, or nameMap is null.
        return world.nameMap?.get(scan) ?: ""
    }

    /** 点云对象集合 */
    private val pointCloudObjectList: MutableSet<PointCloudObject> by lazy { mutableSetOf() }

    /** 编辑前的矩阵记录 */
    private val multiEditPcMatrixCaches: MutableMap<String, FloatArray> by lazy { mutableMapOf() }
    /**
     * Pre-group world matrices keyed by scanId, filled once per cloud by selectPartOfNodes.
     * applyGroupEdit writes them back; finishGroupEdit discards them.
     */
    private val groupEditPcMatrixCaches: MutableMap<String, FloatArray> by lazy { mutableMapOf() }

    /**
     * Filled when a group reports busy; finishGroupEdit turns it into its result map and empties
     * it.
     */
    private val groupChangePcs: MutableSet<PointCloudObject> by lazy { mutableSetOf() }

    /** 操作模式 */
    private var operateMode: OperateMode = OperateMode.DISPLAY

    /**
     * Built once and re-added by updateDisplayData for types other than 2; infiniteGridObj is used
     * for type 2.
     */
    private val gridObj: GridObject by lazy { GridObject("网格") }
    val infiniteGridObj: InfiniteGridObject by lazy { InfiniteGridObject("无限网格") }
    private var pathLineObject: DynamicLineObject = DynamicLineObject("pathObj")
    /**
     * The single bounding box that updateDynamicLineDisplayData re-adds on each call.
     */
    private var boundingBoxObject: BoundingBoxObject = BoundingBoxObject("lineBoundingBox")

    /**
     * 设置当前操作的点云，并备份其矩阵，用于恢复到编辑之前的矩阵状态
     *
     * @param pointCloudObject PointCloudObject
     */
    private fun setCurrentOperatePC(pointCloudObject: PointCloudObject?) {
        // In multi-edit modes, the first matrix seen per scanId is cached, so reselecting a cloud
        // during the edit does not overwrite its pre-edit matrix. operateTransform, by contrast,
        // is refreshed on every selection.
        if (pointCloudObject == null) {
            operateTransform = null
        } else {
            operateTransform = pointCloudObject.transform.copyOf()
            if (operateMode == OperateMode.MULTI_EDITOR || operateMode == OperateMode.MULTI_EDITOR_FORCE) {
                if (!multiEditPcMatrixCaches.containsKey(pointCloudObject.scanId)) {
                    multiEditPcMatrixCaches[pointCloudObject.scanId] = pointCloudObject.transform.copyOf()
                }
            }
        }
        selectedPointObject = pointCloudObject
    }

    /**
     * 设置编辑器的页面操作模型，用于针对每种不同模式下，选中的点不同的渲染策略
     *
     * @param model OperateMode
     */
    override fun setOperateMode(model: OperateMode) {
        // Any mode switch drops the multi-edit cache. Only in MULTI_EDITOR is the current
        // selection's matrix cached again, so it can still be rolled back; MULTI_EDITOR_FORCE
        // starts with an empty cache.
        operateMode = model

        multiEditPcMatrixCaches.clear()

        selectedPointObject?.run {
            if (operateMode == OperateMode.MULTI_EDITOR) {
                if (!multiEditPcMatrixCaches.containsKey(scanId)) {
                    multiEditPcMatrixCaches[scanId] = transform.copyOf()
                }
            }
        }
        world.setOperateMode(model)
        world.refreshVisibility()
        applyOperateMode()
    }

    fun applyOperateMode() {
        // Only DISPLAY turns wireframe off; the other listed modes use partialRender. GROUP_EDITOR
        // and FEATURE_EDITOR leave world's selection untouched. Modes not listed, such as
        // EDITOR_Vertical, only trigger a repaint.
        when (operateMode) {
            OperateMode.DISPLAY -> {
                world.selectCloud(selectedPointObject, true, false)
                world.setWireframe(false)
            }

            OperateMode.MULTI_EDITOR_FORCE -> {
                world.setWireframe(partialRender)
                world.selectCloud(selectedPointObject, false, true)
            }

            OperateMode.GROUP_EDITOR -> {
                world.setWireframe(partialRender)
            }

            OperateMode.EDITOR -> {
                world.selectCloud(selectedPointObject, true, true)
                world.setWireframe(partialRender)
            }

            OperateMode.MULTI_EDITOR -> {
                world.setWireframe(partialRender)
                world.selectCloud(selectedPointObject, false, true)
            }

            OperateMode.SELECT_BE_ALiGN -> {
                world.setWireframe(partialRender)
                world.selectCloudSimple(selectedPointObject, false, false, false)
            }

            OperateMode.FEATURE_EDITOR -> {
                world.setOperateMode(operateMode)
                world.setWireframe(partialRender)
            }

            else -> {}
        }
        requestRender()
    }

    fun resetWorld() {
        world.clearCameraState()
    }

    override fun refreshWorld() {
        world.resetCamera()
    }

    fun clearWorldState() {
        world.resetCameraAnimation()
    }

    fun screenToWorldXY(screenX: Float, screenY: Float): Float2 {
        return world.screenToWorld2D(screenX, screenY)
    }

    override fun resetToDisplay() {
        // Group edits are rolled back before the mode change, so leaving this way discards group
        // moves.
        applyGroupEdit()
        setOperateMode(OperateMode.DISPLAY)
    }

    fun worldToScreen(x: Float, y: Float, z: Float): Float3 {
        return world.projectToScreen(x, y, z)
    }

    override fun setCurrentSelectScan(scanId: String) {
        // Looks the id up in pointCloudObjectList, so an unknown id passes null to
        // world.selectById. selectedPointObject is not changed.
        val pointCloudObject = pointCloudObjectList.find {
            it.scanId == scanId
        }
        world.selectById(pointCloudObject?.objectId)
    }

    fun setRenderPreference(renderPreference: RenderPreference?) {
        world.setRenderPreference(renderPreference)
    }

    override fun getCurrentSelectScanId(exceptCamera: Boolean): String? {
        // Returns world's current cloud id, read before the selection is cleared both in world and
        // in this view.
        val selectedCloudValue = world.currentCloudId
        world.selectById(null)
        setCurrentOperatePC(null)
        return selectedCloudValue
    }



    /**
     * Read only by applyLimit.
     */
    private var limitEnabled = false

    private var lookDown = false

    /**
     * Set by startVerticalEdit and dropped when vertical edit mode is turned off.
     */
    private var verticalEditCallback: ((Float) -> Unit)? = null

    /**
     * 视角约束开关, applyLimit 时生效
     */
    fun enableLimit(enable: Boolean) {
        limitEnabled = enable
    }

    /**
     * With the limit on, the zoom is brought back into the camera's limits.
     */
    fun applyLimit() {
        if (limitEnabled) {
            cameraValue.clampZoomAnimated()
            requestRender()
        }
    }

    /**
     * Turns the camera to the given longitude (yaw) and latitude (pitch), animated.
     */
    fun moveToAngle(lon: Float, la: Float) {
        // Yaw is set before pitch, each animated towards its target, and one repaint is requested
        // afterwards.
        cameraValue.setYawAndTarget(lon, true)
        cameraValue.setPitchAndTarget(la, true)
        requestRender()
    }

    fun setLookDown(lookDown: Boolean) {
        this.lookDown = lookDown
    }

    fun setCloseupIconVisible(visible: Boolean) {
        closeUpObject?.setVisible(visible)
        requestRender()
    }

    fun setVerticalEditMode(enable: Boolean) {
        // Turning vertical edit off always returns to DISPLAY, whatever mode was active before.
        setOperateMode(if (enable) OperateMode.EDITOR_Vertical else OperateMode.DISPLAY)
        if (!enable) {
            verticalEditCallback = null
        }
    }

    /**
     * Enters the vertical edit at the feature position. onHeightChanged is kept for the edit.
     */
    fun startVerticalEdit(position: Float3, span: Float, increment: Boolean, onHeightChanged: (Float) -> Unit) {
        // The callback is stored before the mode switch. setVerticalEditMode(false) clears it
        // again.
        verticalEditCallback = onHeightChanged
        setVerticalEditMode(true)
        moveTo(position, null, true)
    }

    /**
     * Mode 1 limits the dynamic clouds to bottom..top; any other mode lifts the limit.
     */
    fun transformPointEdit(mode: Int, bottom: Float, top: Float) {
        // Any mode other than 1 sets the range to ±Float.MAX_VALUE, which admits every finite
        // value. The range also stays pending for dynamic clouds added later.
        if (mode == 1) {
            setPendingRange(bottom, top)
        } else {
            setPendingRange(-Float.MAX_VALUE, Float.MAX_VALUE)
        }
        requestRender()
    }
}

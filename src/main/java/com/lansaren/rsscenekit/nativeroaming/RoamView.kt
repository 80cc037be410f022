/*
 * Shows a walk-through of panorama scans inside an SCNView: the camera sits in a depth-textured
 * sphere for the current scan, and a numbered icon floats above each scan's position so the user
 * can jump there. Two spheres take turns: updateCurrentScan loads the chosen scan's panorama and
 * depth images into the hidden front sphere, switchToNextScan reveals it and moves the camera
 * there, and onSwitchFinished swaps front and back so the next load never touches the visible
 * sphere. Taps go from RoamGesture to onSceneTap, which picks a scan either by the tapped icon's
 * name or by the nearest icon to a point on a large invisible plane at icon height. setScanData
 * must be called first, because it builds the scene and the gesture handler and sets isReady. When
 * occlusion is on, icons whose expected distance disagrees with the current scan's depth image are
 * hidden.
 */
package com.lansaren.rsscenekit.nativeroaming

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.lansaren.rsscenekit_module.RSSceneKit.Geometry.SCNDepthSphere
import com.lansaren.rsscenekit_module.RSSceneKit.Geometry.SCNPlane
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.SCNHitTest
import com.lansaren.rsscenekit_module.RSSceneKit.Material.SCNMaterial
import com.lansaren.rsscenekit_module.RSSceneKit.RSSceneKit
import com.lansaren.rsscenekit_module.RSSceneKit.SCNAction.SCNAction
import com.lansaren.rsscenekit_module.RSSceneKit.SCNNode
import com.lansaren.rsscenekit_module.RSSceneKit.SCNScene
import com.lansaren.rsscenekit_module.RSSceneKit.SCNView
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNColor
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

class RoamView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), IRoamControl {
    private val TAG: String = "RoamView"
    /**
     * Becomes true only at the end of initScene; until then setScanData builds the scene,
     * reloadScans and prepareIcons do nothing, and switchToNextScan jumps without animation.
     */
    private var isReady = false
    /**
     * Read by updateOcclusionIcons; it is taken only from the first setScanData call, and later
     * calls keep it.
     */
    private var occlusionEnabled = false
    /**
     * Index into scans of the scan being shown or loaded; -1 means none, set when scans is empty
     * or the spheres are not built, and turned back into 0 by reloadScans and prepareIcons.
     */
    var currentIndex: Int = 0
    /**
     * Time of the last switch in milliseconds; updateCurrentScan and switchToNextScan both refuse
     * to run within 800 ms of it, the same length as the camera move.
     */
    private var lastSwitchTime: Long = 0
    private var gesture: RoamGesture? = null
    /**
     * Sphere that receives the next scan's images while hidden; after each switch it trades places
     * with backSphereNode.
     */
    private lateinit var frontSphereNode: SCNNode
    /**
     * Sphere currently shown; its name holds the scanID it displays, which switchToNextScan
     * reports as the scan being left.
     */
    private lateinit var backSphereNode: SCNNode
    /**
     * Only a temporary used while swapping the two spheres.
     */
    private var lastSphereNode: SCNNode? = null
    /**
     * Parent for nodes passed to setCustomNode; it is attached to the world node in initScene, so
     * nodes added before or after that both appear.
     */
    private lateinit var customNode: SCNNode
    /**
     * Parent of one icon node per scan; findNearestIndex and updateOcclusionIcons address its
     * children by the same index as scans, so the two lists must stay in step.
     */
    private lateinit var iconNodes: SCNNode
    private lateinit var scnView: SCNView
    private var scans: ArrayList<RoamScanModel>? = null
    private lateinit var touchPlaneNode: SCNNode
    private var callback: IRoamCallback? = null

    /**
     * Icon background rendered once from a drawable and reused for every icon bitmap.
     */
    private var pointBackground: Bitmap? = null
    var canRotateLeft = true
    var canRotateRight = true
    var orientationChanged = false
    /**
     * True from the start of an animated switch until onSwitchFinished.
     */
    var isSwitching: Boolean = false

    init {
        customNode = SCNNode()
        iconNodes = SCNNode()
        initView(context)
        canRotateLeft = true
        canRotateRight = true
    }

    private fun initView(context: Context) {
        scnView = SCNView(context)
        // Width and height -1 are MATCH_PARENT, so the scene view fills this layout.
        addView(scnView, -1, -1)
        RSSceneKit.getInstance().context = context
        scnView.cullFace = false
        scnView.depthTest = false
        scnView.setBlend(true)
        val scene = SCNScene()
        scnView.setScene(scene)
        scene.cameraNode.position = SCNVector3(0f, 0f, 0f)
        scnView.scene.setClearColor(0.3f, 0.3f, 0.3f, 1f)
    }

    override fun getCameraFov(): Float {
        // Returns -1 when the camera node has no camera, so callers can tell a missing camera from
        // a real angle.
        return scnView.scene.cameraNode.camera?.fieldOfView ?: -1f
    }

    override fun resetKit() {
        RSSceneKit.getInstance().release()
    }

    /**
     * 获取场景模型数据
     *
     * @return
     */
    fun getScanArray(): ArrayList<RoamScanModel>? = scans?.let { ArrayList(it) }


    fun setCallback(callback: IRoamCallback) {
        this.callback = callback
    }

    override fun setCameraFov(fov: Float) {
        // Zero or negative values are ignored, and nothing changes when the camera node has no
        // camera.
        if (fov <= 0f) return
        scnView.scene.cameraNode.camera?.let { camera ->
            camera.fieldOfView = fov
        }
    }

    /**
     * 移动相机
     *
     * @param index 场景中的 scan 索引值
     */
    override fun setCameraToScan(index: Int) {
        // Out-of-range indices, and a null list counted as size 0, leave the camera where it is;
        // only the camera position changes, the spheres keep showing the current scan.
        val childCount = scans?.size ?: 0
        if (index < childCount && index >= 0) {
            val scanModel = scans?.get(index) ?: return
            scnView.scene.cameraNode.position = scanModel.position
        }
    }

    /**
     * 移动相机
     *
     * @param scanID 场景中的 scan id 值
     */
    override fun setCameraToScan(scanID: String) {
        // Unknown IDs are ignored; like the index overload this moves the camera without loading
        // the scan's images.
        val scanModel = findScanById(scanID)
        if (scanModel == null) return
        scnView.scene.cameraNode.position = scanModel.position
    }

    fun setCustomNode(ctmNode: SCNNode) {
        customNode.addChild(ctmNode)
    }

    override fun setOrientation(orientation: IRoamControl.Orientation) {
        // VERTICAL undoes any sideways rotation; the left and right cases go through rotateLeft
        // and rotateRight, which ignore a repeat of the same direction.
        when (orientation) {
            IRoamControl.Orientation.HORIZONTAL_LEFT -> {
                rotateLeft()
            }

            IRoamControl.Orientation.HORIZONTAL_RIGHT -> {
                rotateRight()
            }

            IRoamControl.Orientation.VERTICAL -> {
                resetOrientation()
            }

            else -> {}
        }
    }

    override fun onPause() {
        scnView.pause()
    }

    override fun onResume() {
        scnView.resume()
    }

    override fun setScanData(data: ArrayList<RoamScanModel>, occlusion: Boolean) {
        // The first call stores a copy of the list and the occlusion flag and builds the whole
        // scene; later calls only replace the scans, so the occlusion argument is then unused.
        if (!isReady) {
            scans = ArrayList(data)
            occlusionEnabled = occlusion
            initScene()
        } else {
            setScans(data)
        }
    }

    override fun setScans(data: ArrayList<RoamScanModel>) {
        scans = ArrayList(data)
        reloadScans()
    }

    fun reloadScans(): Boolean {
        // Returns false before the scene is built or with no scans. An index of -1 or past the end
        // falls back to 0, e.g. index 4 with a new list of 3 scans shows scan 0. Icons are rebuilt
        // first so the occlusion step inside updateCurrentScan sees the new icon set; true needs
        // both loading and switching, which the 800 ms throttle can block.
        if (!isReady) return false
        scans ?: return false
        if (currentIndex != -1) {
            if (currentIndex >= scans!!.size) {
                currentIndex = 0
            }
        } else {
            currentIndex = 0
        }
        prepareIcons()
        val updateResult = updateCurrentScan()
        val switchResult = switchToNextScan()
        return updateResult && switchResult
    }

    fun rotateLeft() {
        // Needs the gesture created by initScene. Any earlier sideways turn is undone first, so
        // the camera is never turned more than 90 degrees about z; a second call while already
        // left does nothing.
        if (!canRotateLeft) return
        resetOrientation()
        scnView.scene.cameraNode.rotate(0f, 0f, 1f, 90f)
        gesture!!.orientation = IRoamControl.Orientation.HORIZONTAL_LEFT
        canRotateLeft = false
        canRotateRight = true
        orientationChanged = true
    }

    fun rotateRight() {
        // Mirror of rotateLeft with -90 degrees; the flags make the next right call a no-op and
        // allow a left call.
        if (!canRotateRight) return
        resetOrientation()
        scnView.scene.cameraNode.rotate(0f, 0f, 1f, -90f)
        gesture!!.orientation = IRoamControl.Orientation.HORIZONTAL_RIGHT
        canRotateLeft = true
        canRotateRight = false
        orientationChanged = true
    }

    /**
     * 恢复竖直方向，撤销之前的横向旋转
     */
    fun resetOrientation() {
        if (!orientationChanged) return
        gesture!!.orientation = IRoamControl.Orientation.VERTICAL
        // The flags tell which way the camera was turned: after rotateRight canRotateLeft is true,
        // so +90 cancels the earlier -90; after rotateLeft canRotateRight is true and -90 cancels
        // the +90. Only one branch runs, because each rotate method clears one flag.
        if (canRotateLeft) {
            scnView.scene.cameraNode.rotate(0f, 0f, 1f, 90f)
        }
        if (canRotateRight) {
            scnView.scene.cameraNode.rotate(0f, 0f, 1f, -90f)
        }
        canRotateLeft = true
        canRotateRight = true
        orientationChanged = false
    }

    private fun findScanById(s: String): RoamScanModel? {
        scans ?: return null
        return scans?.firstOrNull {
            it.scanID == s
        }
    }

    /**
     * Both spheres start disabled with stableValue -1; the front one is filled by
     * updateCurrentScan before the first switch shows it.
     */
    private fun initSphereNodes() {
        // 初始化备用球体
        val sphereBackG =
            SCNDepthSphere(150, 1f)
        sphereBackG.stableValue = -1f
        backSphereNode = SCNNode(sphereBackG)
        backSphereNode.enabled = false

        // 初始化主要球体
        val sphereG =
            SCNDepthSphere(150, 1f)
        sphereG.stableValue = -1f
        frontSphereNode = SCNNode(sphereG)
        frontSphereNode.enabled = false
        scnView.scene.worldNode.addChild(backSphereNode)
        scnView.scene.worldNode.addChild(frontSphereNode)
    }

    /**
     * 重建icon点节点
     */
    private fun rebuildIconNodes() {
        // 清除已存在的icon点
        iconNodes.removeFromParent()
        // A fresh parent each time drops icons of removed scans. Each icon floats 1.5 above its
        // scan, is labelled with the model's own index but named with its list position, which
        // onSceneTap turns back into currentIndex, and keeps the model in userInfo for the
        // disableRoam check.
        iconNodes = SCNNode()

        // 创建所有icon点
        scans?.forEachIndexed { index, model ->
            val geometry = SCNPlane(0.5f, 0.5f)
            geometry.material =
                SCNMaterial(createIconBitmap(model.index))
            val iconNode = SCNNode(geometry)
            iconNode.position = SCNVector3(
                model.position.x,
                model.position.y + 1.5f,
                model.position.z
            )
            iconNode.rotate(1f, 0f, 0f, 90f)
            iconNode.name = index.toString()
            iconNode.opacity = 1f
            iconNode.userInfo = model
            iconNodes.addChild(iconNode)
        }

        // 添加icon点到场景中
        scnView.scene.worldNode.addChild(iconNodes)

        // 创建点击检测平面
        val firstScan = scans?.firstOrNull() ?: return
        // A 10,000-unit plane at the first scan's icon height catches taps that miss the small
        // icons; its colour has zero alpha. With no scans the method returns before this point.
        val touchPlane = SCNPlane(10_000f, 10_000f)
        touchPlane.material.validProperty.value = SCNColor(1.0f, 1.0f, 0.0f, 0.0f)
        val touchPlaneNode = SCNNode(touchPlane)
        touchPlaneNode.position = SCNVector3(0f, firstScan.position.y + 1.5f, 0f)
        touchPlaneNode.rotate(1f, 0f, 0f, 90f)
        touchPlaneNode.opacity = 1f
        touchPlaneNode.name = "touchPlaneNode"
        // With no earlier plane the new one is stored; an earlier plane still in the scene is
        // detached and replaced, while a detached earlier plane is kept and added again.
        if (this::touchPlaneNode.isInitialized) {
            if (this.touchPlaneNode.parent != null) {
                this.touchPlaneNode.removeFromParent()
                this.touchPlaneNode = touchPlaneNode
            }
        } else {
            this.touchPlaneNode = touchPlaneNode
        }
        scnView.scene.worldNode.addChild(this.touchPlaneNode)
    }

    /**
     * 准备并重建icon点节点
     */
    private fun prepareIcons() {
        if (!isReady) return
        // -1 becomes 0 before rebuilding so a following updateCurrentScan has a valid index to
        // load.
        if (currentIndex == -1) currentIndex = 0
        rebuildIconNodes()
    }

    /**
     * 切换到下一个扫描点
     *
     * @return 是否切换成功
     */
    private fun switchToNextScan(): Boolean {
        if (currentIndex == -1) return false
        // updateCurrentScan, called just before this, only reads lastSwitchTime, so both pass the
        // same 800 ms check and only this method starts a new window.
        if (System.currentTimeMillis() - lastSwitchTime < 800) return false

        lastSwitchTime = System.currentTimeMillis()

        // 隐藏备用球体 又从0-1的
        if (this::backSphereNode.isInitialized)
            (backSphereNode.geometry as SCNDepthSphere).stableValue = -1f
        (frontSphereNode.geometry as SCNDepthSphere).stableValue = -1f

        // 找到目标scanModel
        val targetScanModel = scans?.firstOrNull { it.scanID == backSphereNode.name }

        // targetScanModel is looked up before the swap from the visible back sphere's name, so it
        // is the scan being left, later passed first to onRoamScanSwitched. The camera glides to
        // the front sphere's position over 800 ms.
        val moveAction =
            SCNAction.createMoveToAction(frontSphereNode.position, 800L)
        isSwitching = true
        // After setup the front sphere is revealed and the swap waits until the move finishes;
        // during initScene isReady is still false, so the swap happens at once, the camera jumps
        // to the first scan and no callback is sent.
        if (isReady) {
            // 设置主要球体可见
            frontSphereNode.opacity = 1f
            frontSphereNode.hidden = false
            // 相机移动到当前扫描点 执行移动动画
            scnView.scene.cameraNode.runAction(moveAction) { onSwitchFinished(targetScanModel) }
        } else {
            // Same swap and bitmap recycling as onSwitchFinished, done immediately because there
            // is no animation to wait for.
            backSphereNode.opacity = 0f
            frontSphereNode.opacity = 1f
            frontSphereNode.hidden = false
            isSwitching = false
            backSphereNode.hidden = true
            // 交换两个球体
            lastSphereNode = backSphereNode
            backSphereNode = frontSphereNode
            frontSphereNode = lastSphereNode!!
            ((lastSphereNode?.geometry?.material?.validProperty?.value) as? Bitmap)?.let {
                (frontSphereNode.geometry?.material?.validProperty?.value as? Bitmap)?.recycle()
            }
            (backSphereNode.geometry as SCNDepthSphere).stableValue = 1f
            scnView.scene.cameraNode.position = scans?.get(0)?.position
        }

        return true
    }

    fun onSwitchFinished(targetScanModel: RoamScanModel?) {
        // Runs when the camera move completes. The sphere that was shown is hidden and becomes the
        // next load target, and the newly shown sphere gets stableValue 1.
        isSwitching = false
        backSphereNode.hidden = true
        // 交换两个球体
        lastSphereNode = backSphereNode
        backSphereNode = frontSphereNode
        // After the swap lastSphereNode and frontSphereNode are the same node, so this recycles
        // the panorama bitmap of the sphere just hidden; updateCurrentScan decodes a new one
        // before that sphere is shown again.
        frontSphereNode = lastSphereNode!!
        ((lastSphereNode?.geometry?.material?.validProperty?.value) as? Bitmap)?.let {
            (frontSphereNode.geometry?.material?.validProperty?.value as? Bitmap)?.recycle()
        }
        // 又从0-1的过程
        (backSphereNode.geometry as SCNDepthSphere).stableValue = 1f

        scans?.let {
            // currentIndex is read now rather than when the switch began; the callback gets the
            // left scan and the new one.
            val newCurrentScanModel = it[currentIndex]
            callback?.onRoamScanSwitched(targetScanModel, newCurrentScanModel)
        }
    }


    /**
     * 创建基于页码的点图标
     * @param pageIndex 显示在点上的页码
     * @return 创建的位图
     */
    private fun createIconBitmap(pageIndex: Int): Bitmap {
        // Draws a 108x108 icon: the cached background, or a blue circle of radius 50 when none is
        // available, then the number in white.
        val bitmap = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply {
            drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        }
        val paint = Paint()

        // 使用缓存的背景图片
        if (pointBackground == null) {
            // Loaded on first use only; later icons reuse this bitmap.
            pointBackground = loadBitmapResource(context, R.drawable.roam_point_bg, 108, 108)
        }

        pointBackground?.let {
            canvas.drawBitmap(it, 0f, 0f, paint)
        } ?: run {
            // 如果图片加载失败，使用默认颜色
            paint.color = Color.parseColor("#2B54F8")
            canvas.drawCircle(108 / 2f, 108 / 2f, 108 / 2f - 4f, paint)
        }

        // 绘制页码文本
        paint.apply {
            this.color = Color.parseColor("#FFFFFF")
            textSize = 44f
            textAlign = Paint.Align.CENTER
            // Font resources need API 26, so older devices fall back to bold sans serif.
            typeface =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) resources.getFont(R.font.tg_type_bold) else Typeface.create(
                    Typeface.SANS_SERIF,
                    Typeface.BOLD
                )
        }

        val x = 108 / 2f
        // The baseline centres the text box vertically: fontMetrics.top is negative and bottom
        // positive, so top -40 and bottom 10 give 54 + 20 - 5 = 69.
        val y = (108 / 2f - (paint.fontMetrics.top / 2) - (paint.fontMetrics.bottom / 2)).toInt()
        canvas.drawText("$pageIndex", x, y.toFloat(), paint)
        return bitmap
    }

    fun findNearestIndex(targetPos: SCNVector3, theta: Double): Int? {
        // Returns the scan whose icon is nearest, or null when theta is not positive or no usable
        // icon lies within theta. Icons with opacity 0, as set by updateOcclusionIcons, and scans
        // with disableRoam are skipped. x and z come from the scan but y from the icon, so a
        // touch-plane hit at icon height compares at that height: scan (0,0,0), icon y 1.5, hit
        // (1,1.5,1) gives about 1.41, inside theta 2.
        if (theta <= 0.0) return null

        var bestIndex: Int? = null
        var bestDist = Double.MAX_VALUE

        scans?.forEachIndexed { idx, scan ->
            if (iconNodes.children[idx].opacity == 0f || scan.disableRoam) return@forEachIndexed
            val p = scan.position
            val dx = (p.x - targetPos.x).toDouble()
            val dy = (iconNodes.children[idx].position.y - targetPos.y).toDouble()
            val dz = (p.z - targetPos.z).toDouble()
            val d = sqrt(dx * dx + dy * dy + dz * dz)
            if (bestDist > d) {
                bestDist = d
                bestIndex = idx
            }
        }

        return if (bestDist <= theta) bestIndex else null
    }

    fun updateOcclusionIcons(): Boolean {
        //非遮挡模式
        if (!occlusionEnabled) {
            return true
        }
        scans?.let {
            if (currentIndex < 0 || currentIndex >= it.size) return false
            val bitmap = BitmapFactory.decodeFile(it[currentIndex].depthPath) ?: return false
            val width = bitmap.width
            val height = bitmap.height
            // An exact 2:1 image is used as is; for other shapes computeIconY still works on a
            // width/2 tall grid and the row is moved up by half the difference, e.g. width 2048
            // and height 512 shift by (1024 - 512) / 2 = 256 rows.
            val isLocalDepth = (width * 1.0f / height) == 2f
            val iconCount = it.size
            if (iconCount <= 0) {
                return true
            }
            for (otherIndex in 0 until iconCount) {
                // The current scan's own icon is skipped, so it keeps whatever opacity it already
                // had.
                if (otherIndex == currentIndex) {
                    continue
                }

                // 关键计算逻辑
                val areaX = computeIconX(it[currentIndex], it[otherIndex], width)
                var areaY = computeIconY(it[currentIndex], it[otherIndex], width / 2)
                if (!isLocalDepth) {
                    areaY -= (width / 2 - height) / 2
                }

                // 像素采样
                val scaleX = 13.1072
                // Depth is read from the red channel and scaled linearly from 0..255 to
                // 0..13.1072.
                val currentDepth = Color.red(bitmap.getPixel(areaX, areaY)) / 255.0 * scaleX

                val iconNode: SCNNode
                // The expected value is the straight-line distance from the current scan to the
                // other scan's icon.
                val expectDepth =
                    planarDistance(
                        it[currentIndex].position,
                        it[otherIndex].position
                    )
                // Children are matched to scans by index; missing ones are created here, labelled
                // otherIndex + 1 and without userInfo.
                if (otherIndex < iconNodes.children.size) {
                    // 使用现有的图标节点
                    iconNode = iconNodes.children[otherIndex]
                } else {
                    // 创建新的图标节点
                    val geometry = SCNPlane(0.5f, 0.5f)
                    val bitmap = createIconBitmap(otherIndex + 1)
                    geometry.material = SCNMaterial(bitmap)
                    iconNode = SCNNode(geometry)
                    iconNode.rotate(1f, 0f, 0f, 90f)
                    iconNode.name = otherIndex.toString()
                    iconNodes.addChild(iconNode)
                }
                // 更新位置
                iconNode.position = SCNVector3(
                    it[otherIndex].position.x,
                    it[otherIndex].position.y + 1.5f,
                    it[otherIndex].position.z
                )

                // 遮挡判断（关键算法）
                if (abs(currentDepth - expectDepth) >
                    0.5f
                ) {
                    // A sampled depth more than 0.5 away from the expected distance counts as
                    // occluded, e.g. expected 2.5 and sampled 1.8; the icon is hidden and
                    // disabled, which also keeps findNearestIndex from choosing it.
                    iconNode.opacity = 0f
                    iconNode.enabled = false
                } else {
                    iconNode.opacity = 1.0f
                    iconNode.enabled = true
                }
            }
            return true
        }
        return false
    }

    private fun onSceneTap(x: Float, y: Float) {
        // Only the first hit counts and nodes with empty names are ignored. A touch-plane hit
        // selects the nearest visible icon within 2 units; any other named node is treated as an
        // icon whose name is its list index, unless its model has disableRoam.
        val hitTestResults = scnView.hitTest(x, y, SCNHitTest.SCNHitTestSearchModel.FIRST)
        val firstResult = hitTestResults.firstOrNull()
        firstResult?.let { result ->
            result.node?.name?.let {
                if (it.isEmpty()) {
                    return
                }
                if (it == "touchPlaneNode") {
                    val worldPos = result.worldPosition
                    val index = findNearestIndex(worldPos, 2.toDouble())
                    index?.let { result ->
                        currentIndex = result
                        updateCurrentScan()
                        switchToNextScan()
                    }
                    return
                }
                val scanModel = (result.node?.userInfo as? RoamScanModel)
                scanModel?.let {
                    if (it.disableRoam) {
                        return
                    }
                }
                currentIndex = it.toInt()
                updateCurrentScan()
                switchToNextScan()
            }
        }
    }

    private fun updateCurrentScan(): Boolean {
        val model = scans
        // With no scans both spheres are cleared to a transparent colour and the index becomes -1,
        // so later switches return false.
        if (model == null || model.size == 0) {
            frontSphereNode.geometry?.material?.validProperty?.value =
                SCNColor(0f, 0f, 0f, 0f)
            backSphereNode.geometry?.material?.validProperty?.value =
                SCNColor(0f, 0f, 0f, 0f)
            currentIndex = -1
            return false
        }
        if (currentIndex == -1) {
            return false
        }
        if (currentIndex >= model.size) {
            return false
        }

        val currentScanModel = model[currentIndex]

        if (!this::frontSphereNode.isInitialized) {
            // 如果球体不存在，重置当前索引
            currentIndex = -1
            return false
        }

        // 如果切换太快，忽略处理
        if (System.currentTimeMillis() - lastSwitchTime < 800) {
            return false
        }

        // 设置主要球体材质（前景）
        frontSphereNode.geometry?.material?.validProperty?.value =
            BitmapFactory.decodeFile(currentScanModel.panoPath)
        val depthMaterial =
            SCNMaterial(BitmapFactory.decodeFile(currentScanModel.depthPath))
        if (frontSphereNode.geometry?.materials?.size!! > 1) {
            frontSphereNode.geometry?.materials?.set(1, depthMaterial)
        } else {
            frontSphereNode.geometry?.materials?.add(depthMaterial)
        }

        // The 180 degree turn about x is applied on top of the scan's transform.
        frontSphereNode.localMatrix = currentScanModel.transform
        //旋转180度 深度在反面
        frontSphereNode.rotate(1f, 0f, 0f, 180f)
        // The sphere stays transparent, disabled and hidden until switchToNextScan shows it; its
        // name is set to scanID so the next switch can identify it once it becomes the back
        // sphere.
        frontSphereNode.opacity = 0f
        frontSphereNode.enabled = false
        frontSphereNode.hidden = true
        frontSphereNode.name = currentScanModel.scanID

        //展示遮挡
        updateOcclusionIcons()

        return true
    }

    private fun subtractVectors(a: SCNVector3, b: SCNVector3): SCNVector3 {
        // The result is b minus a, so callers get the direction from a to b.
        val x = b.x - a.x
        val y = b.y - a.y
        val z = b.z - a.z
        return SCNVector3(x, y, z)
    }

    private fun computeIconX(
        currentScan: RoamScanModel,
        otherScan: RoamScanModel,
        width: Int
    ): Int {
        // Maps the horizontal bearing to the other scan, offset by the current scan's yaw from
        // transform m02 and m00, to a column of the depth image. The two atan2 results sum to
        // between -360 and 360 degrees, so adding 540 keeps the value positive before the modulo
        // and the column stays in 0 until width. Example: 0 degrees gives 540 % 360 = 180, the
        // middle column; 90 degrees gives 0.75 of the width.
        val direction = subtractVectors(currentScan.position, otherScan.position)
        val scanAngle = atan2(
            currentScan.transform.m02.toDouble(),
            currentScan.transform.m00.toDouble()
        ).toFloat()
        val directionAngle = atan2(
            direction.x.toDouble(),
            direction.z.toDouble()
        ).toFloat()
        val newAngle = scanAngle + directionAngle
        val mapAngle = (newAngle / Math.PI * 180 + 540) % 360 / 360.0
        return (mapAngle * width).toInt()
    }

    private fun computeIconY(
        currentScan: RoamScanModel,
        otherScan: RoamScanModel,
        height: Int
    ): Int {
        // atan2 of the horizontal distance against the 1.5 icon height runs from 0 to 90 degrees;
        // it is normalised over 27 to 153, inverted and fitted into 70 percent of the height after
        // a 15 percent margin, so rows lie between about height/2 and height. Example: distance
        // 1.5 gives 45 degrees, (45 - 27) / 126 = 0.143, and height 1024 gives 614 + 153 - 1 =
        // 766.
        val direction = subtractVectors(currentScan.position, otherScan.position)
        val tanXZ = direction.x
        val tanZ = direction.z
        val distanceXZ = sqrt((tanXZ * tanXZ + tanZ * tanZ).toDouble())
        val tanY = 1.5

        val tan =
            (atan2(
                distanceXZ,
                tanY
            ) / Math.PI * 180 - 27) / (153 - 27)
        val mapTan = 1 - tan
        return (mapTan * (0.7f * height)).toInt() + (height * 0.15f).toInt() - 1
    }

    private fun planarDistance(a: SCNVector3, b: SCNVector3): Float {
        // Combines the horizontal distance with the fixed 1.5 icon height and ignores the y
        // coordinates, e.g. horizontal 2 gives sqrt(4 + 2.25) = 2.5.
        val dx = a.x - b.x
        val dz = a.z - b.z

        val d1 = sqrt(dx * dx + dz * dz)
        val height = 1.5

        return sqrt(d1 * d1 + (height * height).toFloat())
    }

    private fun loadBitmapResource(
        context: Context,
        resId: Int,
        width: Int,
        height: Int
    ): Bitmap {
        // The resource must exist, since a null drawable throws here; below API 21 it is wrapped
        // and mutated through DrawableCompat before drawing.
        var drawable: Drawable = ContextCompat.getDrawable(context, resId)!!
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate()
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Bounds equal to the canvas scale the drawable to the requested width and height.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun onTouch(view: View, me: MotionEvent): Boolean {
        // Every touch is consumed and handed to the gesture object created in initScene.
        gesture?.handleTouch(me)
        return true
    }

    private fun initScene() { // 初始化球体
        // The order matters: spheres must exist before updateCurrentScan, which otherwise sets the
        // index to -1; the first switchToNextScan runs while isReady is false, so it swaps at once
        // instead of animating; the 180 degree camera turn comes after the camera is placed at the
        // first scan, and touch handling and isReady are set last.
        initSphereNodes()
        // 创建并添加图标点到场景
        rebuildIconNodes()
        // 初始化第一个场景
        updateCurrentScan()
        // 设置第一个场景为前景
        switchToNextScan()
        // 将自定义节点添加到场景
        scnView.scene.worldNode.addChild(customNode)
        // 设置相机旋转
        scnView.scene.cameraNode.rotate(1f, 0f, 0f, 180f)
        // 初始化手势识别器
        gesture = RoamGesture(context, scnView)
        // 设置手势回调
        gesture!!.setListener(this::onSceneTap)
        // 添加触摸事件监听器
        scnView.setOnTouchListener(this::onTouch)

        isReady = true
    }
}

/*
 * Shows a sphere of capture targets around the phone, turns device rotation into the scene camera,
 * and triggers a photo once the screen centre has rested on a target for long enough.
 * buildShootNodes lays out the targets in serpentine order; onRender moves the camera, runs the
 * aim and dwell logic, and posts the next target's screen position; onTakeResult swaps the shot
 * target for a thumbnail, advances currentIndex and starts the upload. Targets are told apart by a
 * name suffix: "-0" means not yet shot and "-1" means shot, and the hit test, rollback and
 * file-list cleanup all rely on it. The locked flag stops rollback and reset from running while a
 * capture is being processed.
 */
package com.lansaren.android.module.pan.phone

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.SensorManager
import android.opengl.Matrix
import android.os.Bundle
import android.renderscript.Float3
import android.view.View
import com.lansaren.android.log.RsLog
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.phone.model.ShootingModel
import com.lansaren.android.module.pan.phone.utils.Extension
import com.lansaren.android.module.pan.phone.utils.SensorUtil
import com.lansaren.android.module.pan.phone.vm.CameraViewModel
import com.lansaren.android.module.pan.phone.vm.PhoneShootVModel
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.rsActivityViewModels
import com.lansaren.android.utils.BitmapUtils
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.GLUtil
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.infrastructure.panorama.PanoramaCreator
import com.lansaren.rsscenekit_module.RSSceneKit.Geometry.SCNPlane
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.SCNHitTest
import com.lansaren.rsscenekit_module.RSSceneKit.Material.SCNMaterial
import com.lansaren.rsscenekit_module.RSSceneKit.RSSceneKit
import com.lansaren.rsscenekit_module.RSSceneKit.SCNAction.SCNAction
import com.lansaren.rsscenekit_module.RSSceneKit.SCNNode
import com.lansaren.rsscenekit_module.RSSceneKit.SCNScene
import com.lansaren.rsscenekit_module.RSSceneKit.SCNView
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNStructUtil
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3
import com.lansaren.rsscenekit_module.RSSceneKit.Geometry.SCNGeometry
import org.json.JSONArray
import java.io.File
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Renders the capture targets as a scene and receives onRender once per frame because it
 * implements SCNScene.OnSceneRender.
 */
class PhoneShootSceneFragment : BaseFragment(), SCNScene.OnSceneRender {

    private val phoneShootVModel by rsActivityViewModels<PhoneShootVModel>()

    // The scene view of phone_layout_fragment_phone_shoot_scene (was a kotlinx synthetic property).
    private val sceneView: SCNView get() = findViewById(R.id.sceneView)
    private val cameraViewModel by rsActivityViewModels<CameraViewModel>()

    /**
     * Created in onViewCreated, registered in onResume and unregistered in onPause; onRender reads
     * its rotation matrix, roll and quaternion.
     */
    var sensorUtil: SensorUtil? = null
    /**
     * Counts the shots taken and also indexes the target in nodes that is to be shot next, so it
     * ranges from 0 to nodes.size.
     */
    var currentIndex = 0
    /**
     * Total number of targets built from the current ShootingModel, posted with currentIndex as
     * shooting progress.
     */
    var nodeCount = 0
    /**
     * Side length of each target plane in scene units; photo thumbnails get their own size from
     * the ball radius instead.
     */
    private val planeSize = 0.46f

    /**
     * Parent of every visible target and thumbnail; targets are added to it one at a time as
     * shooting advances.
     */
    val aimNodes = SCNNode()

    /**
     * 打点圈
     */
    val nodes: MutableList<SCNNode> = ArrayList()

    /**
     * Set in initScene before the shootingModel observer is registered, so buildShootNodes can use
     * this lateinit value.
     */
    lateinit var shootCircleMaterial: SCNMaterial

    /**
     * nodes 中当前要拍摄的 node
     */
    var currentNode: SCNNode? = null

    /**
     * nodes 中第一列有多少个元素
     */
    var columnCount = 7

    private var initialColumnCount = 7

    private var cachedMatrix: SCNMatrix4? = null
    /**
     * Kept as identity from onViewCreated onward and used as the reference matrix for the
     * first-frame tilt check in onRender.
     */
    private val viewMatrix = FloatArray(16)
    private var firstFrame = true // 是否首次计算倾斜方向
    private var tiltAngle = 0.0f // 手机倾斜角度

    /**
     * Rebuilds all targets from the model, keeping currentIndex as it is; an empty line list or a
     * non-positive radius leaves the scene cleared and posts no progress.
     */
    fun buildShootNodes(model: ShootingModel) {
        if (model.lines.isEmpty()) return

        // 重置所有数据
        aimNodes.removeFromParent()
        currentNode = null
        nodes.forEach { it.removeFromParent() }
        nodes.clear()
        nodeCount = 0

        // 大圆半径
        val ballRadius = model.ballRadius
        // Returning here, after the reset above, leaves the old targets removed and no new ones
        // built.
        if (ballRadius <= 0f) return


        // 遍历每一行 line
        val tempNodes = arrayListOf<SCNNode>()
        model.lines.forEachIndexed { lineIndex, line ->
            // 当前这一行的俯仰角
            val pitchAngle = line.pitchAngle
            // 相邻点之间的偏航角间隔
            val pointAngle = (2 * Math.PI) / line.pointCount
            // Reassigned for every line, so after the loop it holds the last line's point count,
            // which is then used as the stride for reordering.
            columnCount = line.pointCount

            for (i in 0 until line.pointCount) {
                print("index is $i")
                // Converts pitch (degrees) and yaw into a point on the sphere; for example, radius
                // 10, pitch 30 and i = 0 give (0, 5, -8.66), straight ahead of the camera and
                // raised.
                val verticalRadius = ballRadius * cos(pitchAngle / 180 * Math.PI)
                val angleHorizontal = i * pointAngle
                val point = SCNVector3(
                    (verticalRadius * sin(angleHorizontal)).toFloat(),
                    (ballRadius * sin(pitchAngle / 180 * Math.PI)).toFloat(),
                    (-(ballRadius * cos(pitchAngle / 180 * Math.PI) * cos(angleHorizontal))).toFloat()
                )

                // 创建 node
                val geometry = SCNPlane(planeSize, planeSize)
                geometry.material = shootCircleMaterial
                val node = SCNNode(geometry)
                // The "-0" suffix marks a target as not yet shot; onRender only aims at names
                // containing "-0".
                node.name = "${lineIndex}_$i-0"
                node.position = point
                node.opacity = 1.0f
                // Turns the plane by the same pitch and yaw used for its position so that it faces
                // the sphere's centre.
                node.rotateEuler(pitchAngle, -(360.0f / line.pointCount * i), 0.0f)
                tempNodes.add(node)
                nodeCount++
            }

        }

        // 重新排序 nodes 用于展示
        var index = -columnCount
        var direction = 1
        // Walks the columns in a snake pattern; with 3 lines of 7 points the order is 0, 7, 14,
        // 15, 8, 1, 2, 9, 16, ..., reading down one column and up the next, which requires every
        // line to have the same point count.
        for (i in 0 until nodeCount) {
            if (direction == 1) {
                if (index + columnCount < nodeCount) {
                    index += columnCount
                    nodes.add(tempNodes[index])
                } else {
                    index++
                    if (index < nodeCount) {
                        nodes.add(tempNodes[index])
                    }
                    direction = -1
                }
            } else {
                if (index - columnCount >= 0) {
                    index -= columnCount
                    nodes.add(tempNodes[index])
                } else {
                    index++
                    if (index < nodeCount) {
                        nodes.add(tempNodes[index])
                    }
                    direction = 1
                }
            }
        }

        // Gives each target its own material, so swapping the texture on one target during an
        // animation leaves the others unchanged.
        for (node in nodes) {
            val geometry = node.geometry
            val material = SCNMaterial().apply {
                this.validProperty.value = placeholderBitmap
            }

            geometry.material = material
        }

        // Only the first target in display order is shown; onTakeResult and rollback add the
        // others one by one.
        aimNodes.addChild(nodes[0])
        currentNode = nodes[0]
        sceneView.scene.worldNode.addChild(aimNodes)
        // Reports progress as a pair of shots taken and total targets.
        phoneShootVModel.postShootCount(Pair(currentIndex, nodeCount))
    }


    override fun layoutRes(): Int = R.layout.phone_layout_fragment_phone_shoot_scene

    /**
     * Sets up the GL state, the scene, the placeholder texture and the LiveData observers; it is
     * called from onViewCreated.
     */
    fun initScene() {
        RSSceneKit.getInstance().context = requireContext()
        sceneView!!.setCullFace(false)
        sceneView!!.setDepthTest(false)
        sceneView!!.setSurfaceOnTop(true)
        sceneView!!.setBlend(true)
        val scene = SCNScene()
        // Culling and depth testing are turned off and blending is turned on, so flat planes show
        // from either side and their transparency mixes.
        sceneView!!.setScene(scene)

        scene.cameraNode.position = SCNVector3(0f, 0f, 0f)
        sceneView!!.scene.renderCallback = this
        // Clear alpha is 0, so the view stays transparent where nothing is drawn.
        sceneView!!.scene.setClearColor(0.03529412f, 0.043137256f, 0.05882353f, 0.0f)

        // 打点圈每一个 node 的占位 bitmap
        placeholderBitmap = BitmapFactory.decodeResource(
            resources, R.drawable.finishimage1
        )

        shootCircleMaterial = SCNMaterial().apply {
            this.validProperty.value = placeholderBitmap
        }

        // Building the targets waits 500 ms and runs again on every shootingModel update, each
        // time replacing the previous set.
        contentView.postDelayed({
            phoneShootVModel.shootingModel.observe(this@PhoneShootSceneFragment) { model ->
                buildShootNodes(model)
            }
        }, 500)

        // Hides or shows the target at currentIndex to match the pause state.
        phoneShootVModel.pauseShootAction.observe(this) { action ->
            nodes.getOrNull(currentIndex)?.setHidden(action)
        }
    }

    /**
     * Compares all 16 entries exactly with no tolerance; onRender drives the camera only from a
     * rotation matrix that fails this check.
     */
    fun isIdentityMatrix(m: SCNMatrix4): Boolean {
        val isIdentity =
            m.m00 == 1.0f && m.m01 == 0.0f && m.m02 == 0.0f && m.m03 == 0.0f && m.m10 == 0.0f && m.m11 == 1.0f && m.m12 == 0.0f && m.m13 == 0.0f && m.m20 == 0.0f && m.m21 == 0.0f && m.m22 == 1.0f && m.m23 == 0.0f && m.m30 == 0.0f && m.m31 == 0.0f && m.m32 == 0.0f && m.m33 == 1.0f
        return isIdentity
    }

    /**
     * The target currently under the screen centre; onRender sets it, and onTakeResult replaces it
     * with a thumbnail and clears it.
     */
    var focusNode: SCNNode? = null
    var currentBitmap: Bitmap? = null

    /**
     * Makes a low-resolution copy of the captured file, shows it in place of the shot target,
     * moves on to the next target and uploads the photo; once the last shot is taken it writes the
     * info files.
     */
    fun onTakeResult(file: File) {

        // 在后台线程处理图片
        runLoggedSafely {

            // 拷贝低清图
            var lowFile: File?

            lowFile = phoneShootVModel.getLowFile(file.name.replace(".jpg", ".png"))

            // In panoMode 1 the low copy keeps the original name; otherwise ".jpg" becomes ".png".
            if (phoneShootVModel.panoMode == 1) {
                lowFile = phoneShootVModel.getLowFile(file.name)
            }
            // Low-copy size: 390x520 by default, or 1200x1600 in panoMode 1.
            var width = 390
            var height = 520
            if (phoneShootVModel.panoMode == 1) {
                width = 1200
                height = 1600
            }
            PanoramaCreator.resizePicture(
                file.absolutePath,
                lowFile?.absolutePath,
                width, height
            )

            // 低清 bitmap
            val bitmap =
                BitmapUtils.decodeSampledBitmapFromFile(file.absolutePath, 800, 600)

            postWrapped {

                var geometry: SCNGeometry?
                var node: SCNNode?

                // 停止摄入动画
                focusNode?.stopActions()

                // 替换显示
                currentBitmap = bitmap
                // Thumbnail planes are 3:4 and shrink as the radius grows; for example, radius 3
                // gives planeSize 0.7 and a plane of 2.1 by 2.8.
                val ballRadius = phoneShootVModel.shootingModel.value?.ballRadius!!
                val planeSize = 2.1f / ballRadius
                geometry = SCNPlane(3.0f * planeSize, planeSize * 4f)
                node = SCNNode(geometry)
                node.geometry.material.validProperty.value = currentBitmap
                // Takes the shot target's transform so the thumbnail appears exactly where that
                // target was.
                node.localMatrix =
                    focusNode?.localMatrix
                        ?: SCNMatrix4().setIdentity()

                // 在打点圈上创建 node
                aimNodes.addChild(node)
                // The thumbnail inherits the "-1" name that onRender already gave the target,
                // which lets rollback find it by name.
                focusNode?.removeFromParent()
                node.name = focusNode?.name
                focusNode = null

                node.setEnabled(false)
                node.opacity = 0f
                var animation =
                    SCNAction.createOpacityAction(1.0f, 300L)
                // With exactly one shoot file, the thumbnail starts fully visible at scale 1.7 and
                // animates by 0.58823526, which equals 1/1.7; otherwise it fades in over 300 ms.
                if (phoneShootVModel.getShootFilesList().size == 1) {
                    node.opacity = 1.0F
                    node.applyScale(1.7F)
                    animation =
                        SCNAction.createScaleAction(0.58823526f, 300L)
                }
                node.runAction(
                    animation
                ) {
                }

                // Advances to the next target in display order, or clears currentNode once every
                // target is done.
                currentIndex++

                if (currentIndex < nodes.size) {
                    // 新增 node
                    aimNodes.addChild(nodes[currentIndex])
                    currentNode = nodes[currentIndex]

                    geometry = currentNode?.geometry
                    if (geometry != null) {
                        val material = SCNMaterial().apply {
                            this.validProperty.value = placeholderBitmap
                        }

                        geometry.material = material
                    }
                } else {
                    currentNode = null
                }

                runLoggedSafely {
                    // Captures the advanced index so the upload callback and the completion check
                    // use the value from this shot.
                    val index = currentIndex
                    // Calibrated phones upload an AVIF encoding through a callback; other phones
                    // upload the original file at once with the AVIF flag false.
                    var enabledAvif = CaptureGlobal.isDeviceCalibrated(DeviceType.PHONE)
                    RsLog.logPhone("onTakeResult avif $enabledAvif")
                    if (enabledAvif) {
                        phoneShootVModel.encodeAvifAndUpload(file) { avifFile ->
                            phoneShootVModel.uploadPerPhoto(
                                true,
                                avifFile,
                                index,
                                nodeCount
                            )
                        }
                    } else {
                        enabledAvif = false
                        phoneShootVModel.setAvifEncodeOk(false)
                        phoneShootVModel.uploadPerPhoto(enabledAvif, file, index, nodeCount)
                    }
                    // 拍摄结束
                    if (index >= nodeCount && phoneShootVModel.getShootFileCount() >= index) {

                        // A missing high-resolution directory skips writing the info files and the
                        // unlock/progress post below.
                        val highDir = phoneShootVModel.getHighDir() ?: return@runLoggedSafely
                        val lowDir = phoneShootVModel.getLowDir()

                        // 删除已存储的 info 文件
                        val fileInfo = File(highDir, "info.txt")
                        // Deletes any old info.txt before appending, so the high-resolution
                        // info.txt holds only this session's text, while imu.txt is appended to.
                        if (fileInfo.exists()) {
                            fileInfo.delete()
                        }

                        val info = phoneShootVModel.getShootInfoText()
                        RsLog.logPhone("info = $info")

                        Extension.appendToFile(info, highDir.absolutePath, "imu.txt")
                        Extension.appendToFile(info, highDir.absolutePath, "info.txt")

                        // The low directory receives info.txt in panoMode 1 and imu.txt otherwise.
                        if (phoneShootVModel.panoMode == 1) {
                            Extension.appendToFile(info, lowDir?.absolutePath, "info.txt")
                        } else {
                            Extension.appendToFile(info, lowDir?.absolutePath, "imu.txt")
                        }

                        // 回到主线程修改 UI
                        postWrapped {
                            // Clears the lock that onRender set when it triggered this capture,
                            // which allows rollback and reset again.
                            locked = false
                            // 进度变更
                            phoneShootVModel.postShootCount(Pair(index, nodeCount))
                        }
                    } else {
                        postWrapped {
                            locked = false

                            // 进度变更
                            phoneShootVModel.postShootCount(Pair(index, nodeCount))
                        }
                    }
                }
            }

            // Applies the pause state again to the target at currentIndex, which the block above
            // advances.
            postWrapped {
                // 暂停拍摄时隐藏当前点位
                if (phoneShootVModel.pauseShootAction.value == true) {
                    nodes.getOrNull(currentIndex)?.setHidden(true)
                }
            }
        }
    }

    /**
     * Set when onRender starts a capture and cleared once onTakeResult has dispatched the upload;
     * rollback and resetShoots do nothing while it is set.
     */
    var locked = false

    /**
     * Removes from the high-resolution directory's originFileList JSON array the first entry whose
     * "filename" contains name, then rewrites the file; an empty file is left untouched.
     */
    fun removeOriginFileEntry(name: String) {
        val dir = phoneShootVModel.getHighDir()
        val file = dir?.let { File(dir, "originFileList") } ?: return
        val content = FileUtils.readFileContent(file)
        if (content.isNotEmpty()) {
            val list = JSONArray(content)
            // 查询删除
            var index = -1
            for (i in 0 until list.length()) {
                val filename = list.getJSONObject(i).getString("filename")
                // This is a substring match, so the first entry found to contain the name is the
                // one removed.
                if (filename.contains(name)) {
                    index = i
                    break
                }
            }
            if (index != -1) {
                list.remove(index)
            }
            // Writes the array back even when no entry matched.
            FileUtils.writeStringToFile(list.toString(), file.absolutePath)
        }
    }

    /**
     * 撤销上一次拍摄
     */
    private fun rollback(): Unit {

        // Undoing is refused while a capture is in progress or when nothing has been shot yet.
        if (locked) return

        // 无法再退
        if (currentIndex <= 0) return

        // 最后一个已拍摄的 node
        val lastNode = nodes[currentIndex - 1]

        // 移除当前 node
        if (currentIndex < nodes.size) {
            // Hides the pending target that follows the last shot one.
            val preNode = nodes[currentIndex]
            preNode.removeFromParent()
        }

        // The last shot target carries a "-1" name, and its thumbnail in aimNodes has that same
        // name.
        val lastName = lastNode.name

        // 删除此张原图对应的 originFileList
        removeOriginFileEntry(lastName.replace("-1", "-0"))

        // The shot target itself was removed from aimNodes in onTakeResult, so this match finds
        // the thumbnail.
        val childNode = aimNodes.children.firstOrNull { it.name == lastName }
        childNode?.removeFromParent()

        // 返回旧圈并替换图片
        val lastGeometry = lastNode.geometry
        lastGeometry.material = SCNMaterial().apply {
            this.validProperty.value = placeholderBitmap
        }

        // 回退至上一节点
        lastNode.name = lastName.replace("-1", "-0")
        aimNodes.addChild(lastNode)
        currentNode = lastNode

        // After this step, nodes[currentIndex] is the restored target.
        currentIndex--

        // 改变进度
        phoneShootVModel.postShootCount(Pair(currentIndex, nodeCount))

        // 显示当前点位
        postWrapped {
            nodes.getOrNull(currentIndex)?.setHidden(false)
        }
    }

    /**
     * 重做拍摄
     */
    private fun resetShoots() {

        // Same guard as rollback: nothing happens while locked or before the first shot.
        if (locked) return

        // 无法再退
        if (currentIndex <= 0) return

        // 移除所有 node
        nodes.forEach {
            // Removes the originFileList entries for every target, whether shot or not, by
            // converting each name to its "-0" form.
            it.removeFromParent()

            // 删除此张原图对应的 originFileList
            removeOriginFileEntry(it.name.replace("-1", "-0"))
        }

        // 移除根节点下的所有子节点
        aimNodes.children.forEach { it.removeFromParent() }

        // 清空集合
        nodes.clear()

        // 移除根节点
        aimNodes.removeFromParent()

        // 重置起始索引
        currentIndex = 0

        // 改变进度
        phoneShootVModel.postShootCount(Pair(currentIndex, nodeCount))

        // 重新创建打点圈
        buildShootNodes(phoneShootVModel.shootingModel.value!!)
    }

    /**
     * Runs once per frame: rotates the camera from the sensors, hit-tests the screen centre to
     * drive aiming and the dwell-based capture, then posts the current target's screen position
     * and heading.
     */
    override fun onRender() {
        sensorUtil?.let {
            // The camera stays where it was until a rotation matrix exists and differs from
            // identity.
            if (it.rotationMatrix != null && !isIdentityMatrix(it.rotationMatrix!!)) {
                if (cachedMatrix == null) {
                    cachedMatrix = sensorUtil?.rotationMatrix
                }
                val deviceRotationAngles = sensorUtil?.rotationMatrix?.toArray()
                // Only the first usable frame decides the tilt; later frames reuse tiltAngle.
                if (firstFrame) {
                    firstFrame = false
                    val angleChange = FloatArray(3)
                    SensorManager.getAngleChange(angleChange, deviceRotationAngles, viewMatrix)

                    val rotationX = Math.toDegrees(angleChange[0].toDouble())

                    // A first angle change beyond 40 degrees fixes the tilt at -90 times its sign;
                    // for example, 60 degrees gives -90 and -50 gives 90.
                    if (abs(rotationX) > 40) {
                        tiltAngle = (-1 * 90.0f * (rotationX / abs(rotationX))).toFloat()
                    }
                }

                // A fixed tilt of plus or minus 90 adds a 90 degree turn about z before the x
                // rotation below.
                if (abs(tiltAngle) == 90.0f) {
                    Matrix.rotateM(deviceRotationAngles, 0, 90.0f, 0.0f, 0.0f, 1.0f)
                }

                // The rotated device matrix is inverted before use because the camera needs the
                // view transform, the inverse of the device pose.
                Matrix.rotateM(deviceRotationAngles, 0, 90.0f, 1.0f, 0.0f, 0.0f)
                Matrix.invertM(deviceRotationAngles, 0, deviceRotationAngles, 0)
                sceneView!!.scene.cameraNode.localMatrix = SCNMatrix4(deviceRotationAngles)
            }
        }

        // 屏幕中心命中检测
        val hits = sceneView!!.hitTest(ScreenUtils.getScreenWidth(requireContext()) / 2.0f, ScreenUtils.getScreenHeight() / 2.0f, SCNHitTest.SCNHitTestSearchModel.FIRST)
        // The hit test and roll are read before the pause check, but capture logic runs only while
        // not paused.
        val roll = sensorUtil?.roll ?: 0f

        // 暂停拍摄状态下，不拍摄
        if (phoneShootVModel.pauseShootAction.value == true) return

        // Lean angle is posted on every unpaused frame, whether or not a target is hit.
        phoneShootVModel.postLeanAngle(roll)

        // Aiming counts only while the phone is held within 10 degrees of roll.
        if (Math.abs(roll) < 10f) {
            if (hits.isNotEmpty()) {
                if (hits.first().node.geometry is SCNPlane) {
                    val nodeName = hits.first().node.name
                    // Only targets not yet shot ("-0") count; thumbnails and shot targets carry
                    // "-1".
                    if (nodeName.contains("-0")) {
                        if (Math.abs(roll) < 10f) focusNode =
                            hits.first().node

                        // Starts the intro animation once per dwell; playStartAnimation then sets
                        // hoverStartTime.
                        if (!animationStarted) {
                            animationStarted = true
                            postWrapped {
                                playStartAnimation()
                            }
                        }

                        // A capture fires once the centre has stayed on targets for more than 700
                        // ms since the intro animation started.
                        if (hoverStartTime > 0 && System.currentTimeMillis().minus(hoverStartTime) > 700L) {
                            postWrapped {
                                locked = true
                                // This block runs after the rename to "-1" below, so the name is
                                // turned back to "-0" to form the file name.
                                val file = phoneShootVModel.getHighFile(focusNode?.name?.replace("-1", "-0") + ".jpg")
                                if (file != null) {
                                    cameraViewModel.postTakeAction(file)
                                    playFinishAnimation()
                                }

                                // 姿态项记录一次
                                if (phoneShootVModel.getShootInfoText().isEmpty()) {
                                    // The fov line is written only once, before the first pose
                                    // record, and falls back to 77.7 when no camera model is set.
                                    phoneShootVModel.addShootInfo("fov ${cameraViewModel.cameraModel.value?.hfov ?: 77.7}\n")
                                }
                                phoneShootVModel.addShootInfo("${hits.first().node.name.replace("-1", "-0")}\n${sensorUtil?.quaternion?.toString()}\n")
                            }

                            // 拍摄后点位的名字修改
                            focusNode?.let { it.name = it.name?.replace("-0", "-1") }

                            // Resets the dwell state so the next target starts its own intro and
                            // timer.
                            animationStarted = false
                            hoverStartTime = 0L
                        }

                        // 命中点到节点中心的距离
                        val dine = SCNStructUtil.distance(
                            hits.first().getWorldPosition(),
                            SCNStructUtil.getTranslation(hits.first().node.worldMatrix)
                        )
                    }
                }
            } else {

                // 暂停拍摄动作
                focusNode?.stopActions()

                // Losing the target stops its animation and restarts the dwell timer.
                animationStarted = false
                hoverStartTime = 0L
            }
        } else {

            // 暂停拍摄动作
            focusNode?.stopActions()

            animationStarted = false
            hoverStartTime = 0L
        }

        // 没有当前节点时清空目标位置
        if (currentNode == null) {
            // With no current target, the on-screen target indicator is cleared and the method
            // ends below.
            phoneShootVModel.postTargetScreenPos(null)
        }

        // 未初始化则不展示目标点模块
        val targetNode = currentNode ?: return

        // 更新目标指北
        val cameraNode = sceneView!!.scene.cameraNode
        // The camera matrices may not exist yet on early frames.
        if (null == cameraNode.viewMatrix || null == cameraNode.projectionMatrix) return

        val position = Float3(
            targetNode.position.x,
            targetNode.position.y,
            targetNode.position.z
        )

        val viewMatrix = FloatArray(16)
        // Builds a view that looks from the origin toward the target with y up, to compare against
        // the camera's actual view.
        Matrix.setLookAtM(
            viewMatrix,
            0,
            0f,
            0f,
            0f,
            targetNode.position.x,
            targetNode.position.y,
            targetNode.position.z,
            0f,
            1.0f,
            0f
        )

        // 朝向
        val orientation = FloatArray(3)
        // The angle change between that look-at view and the camera view gives the target's
        // direction relative to where the phone is pointing.
        SensorManager.getAngleChange(orientation, viewMatrix, cameraNode.viewMatrix!!.toArray())


        // Despite its name, this value is an angle in degrees; it is passed along in the z field
        // of the projected point.
        val radius = Math.toDegrees(orientation[2].toDouble()).toFloat()
        val projectPoint = GLUtil.projectPoint(
            sceneView!!.width,
            sceneView!!.height,
            position,
            cameraNode.projectionMatrix!!.toArray(),
            cameraNode.viewMatrix!!.toArray()
        )
        // The z coordinate of the projected point is replaced with the heading, so observers
        // receive the screen x and y plus the direction in one Float3.
        projectPoint.z = radius
        phoneShootVModel.postTargetScreenPos(projectPoint)
    }


    /**
     * 开始对准点位的时间
     */
    private var hoverStartTime: Long = -1L

    /**
     * Releases the shared scene kit instance and sets shootIndex to -1, where onViewCreated had
     * set it to 1.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RSSceneKit.getInstance().release()

        phoneShootVModel.shootIndex = -1
    }

    /**
     * Pausing the view also stops sensor updates, so onRender sees no new poses.
     */
    override fun onPause() {
        super.onPause()
        sceneView.pause()
        sensorUtil?.unregister()
    }

    /**
     * Resumes rendering and registers the sensors again.
     */
    override fun onResume() {
        super.onResume()
        sceneView.resume()
        sensorUtil?.registerSensors()
    }

    /**
     * Creates SensorUtil and the identity reference matrix before initScene, because onRender uses
     * both.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        phoneShootVModel.postSceneFragment(0)
        phoneShootVModel.shootIndex = 1

        sensorUtil = SensorUtil()
        sensorUtil?.attachActivity(requireActivity())
        // The identity matrix is the reference for the first-frame tilt measurement.
        Matrix.setIdentityM(viewMatrix, 0)

        initScene()

        // 本次拍摄重置编码状态
        phoneShootVModel.resetAvifState()
    }

    /**
     * Each action is observed with observeOnce on the view lifecycle.
     */
    override fun onViewModelAvailable(view: View) {
        // onTakeResult starts before the file is added to the shoot list, so the list size it
        // later reads depends on when its posted work runs.
        cameraViewModel.takeResult.observeOnce(viewLifecycleOwner) { file ->
            file?.let {
                onTakeResult(it)
                phoneShootVModel.addShootFile(it)
            }
        }

        phoneShootVModel.rollbackAction.observeOnce(viewLifecycleOwner) {
            rollback()
            phoneShootVModel.postSceneFragment(1)
        }

        phoneShootVModel.rollbackAllAction.observeOnce(viewLifecycleOwner) {
            resetShoots()
            phoneShootVModel.postSceneFragment(1)
        }
    }


    private var animationStarted = false

    private var finishAnimationStarted = false

    private var placeholderBitmap: Bitmap? = null

    /**
     * Plays 24 finish frames (finishimage1 to finishimage24) on the focused target after a capture
     * is triggered, starting from the placeholder texture.
     */
    fun playFinishAnimation() {

        finishAnimationStarted = true

        val captureActions = arrayListOf<SCNAction<*>>()

        // Frame resources are looked up by name, so every finishimage1 to finishimage24 drawable
        // must exist.
        for (i in 1..24) {
            val bitmap = BitmapFactory.decodeResource(
                resources, resources.getIdentifier(
                    "finishimage$i",
                    "drawable",
                    requireContext().packageName
                )
            )
            captureActions.add(SCNAction.createTextureAction(bitmap, 1L))
        }

        focusNode?.geometry?.material?.validProperty?.value = placeholderBitmap
        val start = System.currentTimeMillis()
        focusNode?.runActions(captureActions) {
            RsLog.info(
                "AfterActionAnimator" + (System.currentTimeMillis() - start)
            )
        }
    }


    /**
     * Plays 18 intro frames, startimage0 to startimage17, at 17 ms each, about 306 ms, on the
     * focused target and starts the dwell timer.
     */
    private fun playStartAnimation() {
        val captureActions = arrayListOf<SCNAction<*>>()

        for (i in 0..17) {
            val bitmap = BitmapFactory.decodeResource(
                resources, resources.getIdentifier(
                    "startimage$i",
                    "drawable",
                    requireContext().packageName
                )
            )
            captureActions.add(SCNAction.createTextureAction(bitmap, 17L))
        }

        focusNode?.geometry?.material?.validProperty?.value = placeholderBitmap

        val start = System.currentTimeMillis()
        // The timer is set only when unset (0 or -1), so restarting the animation does not extend
        // the 700 ms dwell.
        if (hoverStartTime <= 0) {
            hoverStartTime = System.currentTimeMillis()
        }
        focusNode?.runActions(captureActions) {
            RsLog.info(
                "BeforeActionAnimator" + (System.currentTimeMillis() - start)
            )
        }
    }
}

/*
 * Base class for interactive canvas features that own Meta elements and anchor points, which can
 * only be added and are read as lists. onTouchEvent runs a gesture: DOWN takes the first visible
 * Meta hit, and MOVE adds up raw deltas. Once either total passes 3, MOVE counts as a drag and
 * hands each delta to onDrag. UP fires the click only if there was no drag and the finger is still
 * over the Meta. hitTest uses the same hit rules without changing state. Setting status calls
 * onStatusChanged.
 */
package com.lansaren.android.render.feature

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import kotlin.math.abs

/**
 * 绘制一个 单独的功能
 */
abstract class BaseFeature (
    val featureId: String,
    var featureGroup: String
) {

    /**
     * Returns featureId.
     */
    val id: String get() = featureId

    /**
     * 锁定
     */
    var locked : Boolean = false

    /**
     * 上次 ACTION_DOWN 命中的 Meta
     */
    protected var activeMeta : Meta? = null


    /**
     * 所属的 FeatureView
     */
    var featureView : FeatureView? = null
        /**
         * Set only through bindFeatureView and used by invalidateView.
         */
        private set

    /**
     * 上一次的触摸位置
     */
    private var lastRawX: Float = 0f
    /**
     * During MOVE these briefly hold the delta before being set back to the raw position.
     */
    private var lastRawY: Float = 0f

    /**
     * 用于计算是否判定移动了
     */
    private var totalDx = 0f
    /**
     * Sums of absolute deltas since DOWN, so back-and-forth motion also counts: moves of +2 then
     * -2 give 4, which passes the threshold.
     */
    private var totalDy = 0f

    /**
     * 是否移动过
     */
    private var moved = false

    /**
     * 是否多指触摸
     */
    private var multiTouch = false

    /**
     * 锚点列表, 只能通过添加 避免混乱
     */
    private val defaultAnchorPoints: MutableList<Point> by lazy { mutableListOf() }
    /**
     * lazy returns the same list object typed as List, so readers see points added later.
     */
    val anchorPoints: List<Point> by lazy { defaultAnchorPoints }
    fun addAnchorPoint(point: Point){defaultAnchorPoints.add(point)}

    /**
     * 元素列表，只能通过添加 避免混乱
     */
    private val defaultMetas : MutableList<Meta> by lazy { mutableListOf() }
    /**
     * Same list object as defaultMetas, so later addMeta calls show up here.
     */
    val metas : List<Meta> by lazy {defaultMetas}
    fun addMeta(meta : Meta){ defaultMetas.add(meta) }

    /**
     * 绑定所属的 FeatureView
     */
    fun bindFeatureView(featureView: FeatureView){
        this.featureView = featureView
    }

    /**
     * 0 代表 默认样式
     * 1 代表 被选中状态
     * 2 代表 被禁止状态
     */
    enum class Status{
        Normal,
        Selected,
        Disable
    }

    /**
     * 当前的状态
     */
    var status = Status.Normal
        set(newStatus) {
            // onStatusChanged runs on every assignment, even when the new status equals the old
            // one.
            val old = field
            field = newStatus
            onStatusChanged(old, newStatus)
        }

    /**
     * 当 状态 发生改变时，重载 以适应
     */
    open fun onStatusChanged(oldStatus: Status, newStatus: Status){

    }

    /**
     * 触摸命中矩形矩形的临时变量，筛选命中之用
     */
    private var hitRect = RectF()

    /**
     * 当 被 拖拽时回调
     * @param touchTargetMeta 命中的对象
     */
    protected open fun onDrag(touchTargetMeta: Meta, dx : Float, dy : Float){

    }

    /**
     * 判断某个点是否在一个矩形区域内
     */
    protected fun isPointInRect(x: Float, y: Float, rectF: RectF): Boolean {
        // 注意：right 不包含在内，bottom 包含在内
        return x >= rectF.left && x < rectF.right && y >= rectF.top && y <= rectF.bottom
    }

    /**
     * 判断一个圆的轮廓是否都在 mask 区域内（即 mask 区域完全覆盖了以 (x, y) 为圆心的圆）。
     *
     * @param x 圆心的 x 坐标
     * @param y 圆心的 y 坐标
     * @param mask 要检查的 Path 区域
     * @return 如果圆的轮廓完全在 mask 内部则返回 true，否则返回 false
     */
    protected fun isCircleInsidePath(x: Float, y: Float, mask: Path): Boolean {
        // A circle of radius 1 counts as inside only if none of it lies outside mask, so touches
        // within 1 unit of the path edge miss.
        val circlePath = Path().apply {
            addCircle(x, y, 1f, Path.Direction.CW)
        }

        // 使用 DIFFERENCE 操作，circlePath 减去 mask
        circlePath.op(mask, Path.Op.DIFFERENCE)

        // 如果差集为空，说明圆完全在 mask 内部
        return circlePath.isEmpty
    }

    /**
     * 触摸 命中 了本 feature
     */
    fun hitTest(event : MotionEvent) : Boolean{
        // Metas are checked in the order they were added, and the first visible hit returns true.
        val eventX = event.x
        val eventY = event.y
        metas.forEach {
            if(!it.visible) return@forEach
            when(it.isClosedPath()){
                true->{
                    if(isCircleInsidePath(eventX,eventY, it.createPath())){
                        return true
                    }
                }
                else ->{
                    // The bounds are written into the shared hitRect field.
                    it.computeBounds(hitRect)
                    if(isPointInRect(eventX,eventY,hitRect)){
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * 当前是否有激活的 Meta
     */
    fun hasActiveMeta() : Boolean{
        return activeMeta != null
    }

    /**
     * 触发 本 Feature 所属的 FeatureView 的重绘
     */
    fun invalidateView(){
        featureView?.invalidateView()
    }

    /**
     * 绘制自身
     */
    open fun onDraw(canvas: Canvas) {
        metas.forEach {
            it.draw(canvas)
        }
    }

    /**
     * @return 是否消耗了本次事件
     */
    open fun onTouchEvent(event: MotionEvent): Boolean {
        // Once more than one pointer is seen, multiTouch stays set until the next DOWN and clears
        // activeMeta each time, so MOVE and UP return false.
        if(event.pointerCount > 1) multiTouch = true
        if(multiTouch){
            activeMeta = null
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                //查找第一个命中的可见 meta
                multiTouch = false
                val x = event.x
                val y = event.y
                lastRawX = event.rawX
                lastRawY = event.rawY
                moved = false
                totalDx = 0f
                totalDy = 0f
                metas.forEach{
                    if(!it.visible) return@forEach
                    when(it.isClosedPath()){
                        true->{
                            if(isCircleInsidePath(x,y, it.createPath())){
                                // A closed-path hit does not notify onTouchListener on DOWN, while
                                // a bounds hit does.
                                activeMeta = it
                                return true
                            }
                        }
                        else ->{
                            it.computeBounds(hitRect)
                            if(isPointInRect(x,y,hitRect)){
                                activeMeta = it
                                it.onTouchListener?.onTouch(it,event)
                                return true
                            }
                        }
                    }
                }
            }

            MotionEvent.ACTION_MOVE ->{
                val targetMeta = activeMeta ?: return false
                //通知 touch 监听器
                targetMeta.onTouchListener?.onTouch(targetMeta,event)
                // A last position of (100,100) and an event at (102,101) give (2,1), with totals
                // of 2 and 1 and no drag yet. Another event at (104,101) makes totalDx 4, so
                // onDrag gets (2,0).
                lastRawX = event.rawX - lastRawX
                lastRawY = event.rawY - lastRawY

                // 统计总位移，超过 3 视为已经移动过
                totalDx += abs(lastRawX)
                totalDy += abs(lastRawY)
                // Once moved is set it stays set, so later small deltas drag at once.
                if (totalDx > 3f || totalDy > 3f || moved) {
                    moved = true
                    // Zero deltas are not passed to onDrag.
                    if (lastRawX != 0f || lastRawY != 0f) {
                        // 处理拖动事件
                        onDrag(targetMeta, lastRawX, lastRawY)
                    }
                }
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                // An UP with no active Meta is not consumed.
                val targetMeta = activeMeta ?: run{
                    activeMeta = null
                    return false
                }
                targetMeta.onTouchListener?.onTouch(targetMeta,event)
                val x = event.x
                val y = event.y
                //正式判定
                when(targetMeta.isClosedPath()){
                    true->{
                        if(isCircleInsidePath(x,y, targetMeta.createPath())){
                            if (!moved) {
                                targetMeta.onClickListener?.onClick(targetMeta)
                            }
                        }
                    }
                    else ->{
                        targetMeta.computeBounds(hitRect)
                        if(isPointInRect(x,y,hitRect)){
                            if (!moved) {
                                targetMeta.onClickListener?.onClick(targetMeta)
                            }
                        }
                    }
                }
                // Every UP with an active Meta is consumed, whether or not a click fired.
                activeMeta = null
                return true
            }
            // The listener is told about the cancel, and the gesture is dropped.
            MotionEvent.ACTION_CANCEL -> {
                activeMeta?.let { it.onTouchListener?.onTouch(it, event) }
                activeMeta = null
            }
            else ->{
                return false
            }
        }
        // A DOWN that hits nothing, every MOVE and a CANCEL end here.
        return false
    }

    /**
     * Makes a square with a side of 4*handleRadius centered on point: with a radius of 5 at
     * (20,30) it spans 10..30 in x and 20..40 in y.
     */
    fun updateHitRect(point: Point, hitRect: RectF, handleRadius: Float) {
        hitRect.left = point.x - handleRadius * 2
        hitRect.top = point.y - handleRadius * 2
        hitRect.right = hitRect.left + handleRadius * 4
        hitRect.bottom = hitRect.top + handleRadius * 4
    }
}

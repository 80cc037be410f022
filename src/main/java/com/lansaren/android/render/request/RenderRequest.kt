/*
 * Bundles optional rendering settings into one mutable request, nesting GroupAlignParam,
 * Projection, RectF and Float3 values.
 */
package com.lansaren.android.render.request

import android.graphics.RectF
import com.lansaren.android.base.Float3

/**
 * Every property is a nullable var that defaults to null, so a request built with named arguments
 * holds only the values passed, and fields can still be set afterwards. As a data class, its
 * equals, hashCode and copy cover all properties, but copy is shallow: the RectF, Float3 and
 * GroupAlignParam references are shared, so mutating the RectF changes both requests.
 */
data class RenderRequest(
    var displayDimension: Int? = null, //2D | 3D
    var moveToLon: Float? = null,
    var moveToLa: Float? = null,  //关联lon
    var projection: Projection? = null, //投影方式
    var radius: Float? = null,
    var objectCenter: Float3? = null, // 场景中心
    var moveInScreenScanId: String? = null, // 移动到屏幕中的点所在的点位
    var moveInScreenRectF: RectF? = null,
    var limitEnable: Boolean? = null, //视角约束
    var hidePlyIndex: Boolean? = null,
    var isShowFeature: Boolean? = null, //是否显示关注标签
    var showCloseupIcon: Boolean? = null, //是否显示加载特写的按钮
    var hidePlyIndexExceptSelected: Boolean? = null, //是否除了选中外，隐藏所有标志点
    var groupAlignParam: GroupAlignParam? = null, //组对齐参数
    var minPointCloudH: Float? = null, //获取最低的点云点高度
    var flowLocation: Boolean? = null,
    var locationBtVisible: Boolean? = null,
    var showRulerView: Boolean? = null, //是否显示量房控件
    var blendCount: Int? = null, //混合帧数
    var reCreateYFloor: Boolean? = null, //重建楼层Y面
    var isFiltered: Boolean? = null, //显示过滤后的点云
    var viewMode: Int? = null, //视图模式 2D | 3D
    var fov: Float? = null,
    var cameraDistance: Float? = null,
    var isAnimated: Boolean? = null,
    var isOrbitControlEnabled: Boolean? = null, //是否允许环绕旋转
    var mode: Int? = null,
    var changeMode: Boolean? = null,
    var resetCloseupPos: Boolean? = null,
    var displayMode: Int? = null,
    var isLinkCloseupIconsVisible: Boolean? = null,
    var isFeatureLinkCloseupVisible: Boolean? = null,
    var is2DDisplay: Boolean? = null,
    var editMode: Boolean? = null,
) {
    // Because it is nested, code outside this class refers to it as RenderRequest.Projection.
    enum class Projection {
        PERSPECTIVE, PARALLEL,
    }
}

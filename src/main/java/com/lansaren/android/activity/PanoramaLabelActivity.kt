/*
 * Shows a panorama image in a GL view and lets the user place, rename and delete labels pinned to
 * the current viewing direction. On creation it reads the project, scan and image path from the
 * intent, loads saved labels from shared preferences, then loads the image with Glide into the GL
 * view. Each draw of the GL view posts a UI-thread refresh that projects every label onto screen
 * coordinates and hands the list to the label overlay. Every change rewrites the whole list as
 * JSON under a key built from the project and scan ids.
 */
package com.lansaren.android.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.LabelInfo
import com.lansaren.android.render.R
import com.lansaren.android.render.panoview.GLPhotoView2
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.StringUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.views.LabelPage
import com.lansaren.android.views.LabelSelectorDialog
import com.lansaren.android.widget.CommonBottomDialog

class PanoramaLabelActivity : BaseActivity() {

    lateinit var glPanorama: GLPhotoView2

    lateinit var labelPage: LabelPage

    /**
     * Set by readIntentExtras; onCreate stops before any use if the extras are missing, since
     * reading an unset lateinit throws.
     */
    lateinit var projectId: String
    lateinit var scanId: String
    lateinit var panoramaPath: String
    /**
     * Replaced wholesale by loadLabelList when saved data exists; otherwise stays empty.
     */
    var labelList: ArrayList<LabelInfo> = arrayListOf()

    /**
     * 保存标注列表
     */
    private fun saveLabelList() {
        JsonUtil.toJson(labelList).also {
            RsLog.logDefault("saveLabelList $it")
            // Key is "label_<projectId>_<scanId>" in the "panorama_label" store, matching the key
            // read in loadLabelList.
            SPUtils.put("label_${projectId}_$scanId", it, "panorama_label")
        }
    }

    /**
     * 刷新标注的UI
     */
    private fun refreshLabelPage() {
        labelList.forEach {
            // Recomputed on every refresh because the screen position changes as the view rotates.
            it.screenPoint = glPanorama.projectPoint(it.toPosition())
        }
        labelPage.labelList = labelList
    }

    /**
     * 新增一个标注
     */
    fun addNewLabel(view: View) {
        val dialog = LabelSelectorDialog(this)
        dialog.selectListener = (object : LabelSelectorDialog.SelectListener {
            override fun onSelect(selectId: Int) {
                val lookAtPointLatLong = glPanorama.lookAtPointLatLong
                // normalize the longitude into [0, 360) before scaling to [0, 1)
                val degreeX = lookAtPointLatLong.a % 360 + 360
                val kndx = (degreeX % 360) / 360.0f
                // The second angle is stored divided by 180, so b = 45 becomes 0.25.
                val kndy = lookAtPointLatLong.b / 180
                labelList.add(
                    LabelInfo(
                        (System.currentTimeMillis() / 1000).toString(),
                        selectId, kndx, kndy
                    )
                )
                saveLabelList()
            }
        })
        dialog.showDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panorama_label)

        // Returning after finish keeps loadLabelList and initPanoramaView from reading the unset
        // lateinit fields.
        if (!readIntentExtras(intent)) {
            finish()
            return
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                finish()
            }
        })

        loadLabelList()
        initPanoramaView()
    }

    private fun loadLabelList(): Boolean {
        val s: String = SPUtils.get("label_${projectId}_$scanId", "", "panorama_label") as String
        // A blank stored value means nothing was saved, so the empty list is kept.
        if (s.isBlank()) return true
        labelList = JsonUtil.jsonToList(s, LabelInfo::class.java)
        return true
    }

    /**
     * 读取intent中的参数
     */
    fun readIntentExtras(intent: Intent): Boolean {
        val projectId = intent.getCharSequenceExtra("projectId")
        val scanId = intent.getCharSequenceExtra("scanId")
        val panoramaPath = intent.getCharSequenceExtra("panoramaPath")
        if (StringUtil.allNotEmpty(projectId, scanId, panoramaPath)) {

            // The extras arrive as CharSequence and are cast to String for the lateinit fields.
            this.projectId = projectId as String
            this.scanId = scanId as String
            this.panoramaPath = panoramaPath as String

        } else {
            ToastUtil.showToast("初始化数据失败")
            return false
        }
        return true
    }

    /**
     * 初始化视图
     */
    private fun initPanoramaView() {
        glPanorama = findViewById(R.id.gl_panorama)
        labelPage = findViewById(R.id.labelPage)
        labelPage.setOperateCallBack(object : LabelPage.OperateCallBack {
            override fun onEdit(labelId: String) {
                val dialog = LabelSelectorDialog(this@PanoramaLabelActivity)
                dialog.selectListener = (object : LabelSelectorDialog.SelectListener {
                    override fun onSelect(selectId: Int) {
                        // Looked up again when the choice is made, so a label removed in the
                        // meantime is silently skipped.
                        val labelInfo = labelList.firstOrNull { labelId == it.id }
                        labelInfo?.also {
                            it.labelNameId = selectId
                            refreshLabelPage()
                            labelPage.clearLabels()
                            saveLabelList()
                        }
                    }
                })
                // If no label has this id, the dialog is never shown.
                val labelInfo = labelList.firstOrNull { labelId == it.id } ?: return
                // Preselects the label's current name id in the selector.
                dialog.setSelectedTag(labelInfo.labelNameId)
                dialog.showDialog()
            }

            override fun delete(labelId: String) {
                val dialog = CommonBottomDialog(this@PanoramaLabelActivity)
                dialog.setTitle("删除确认")
                dialog.setContent("确认删除此量房项")
                dialog.setBtn1("取消")
                dialog.setBtn2("确认") {
                    // Removes every label whose id matches, not only the first.
                    labelList.removeIf { labelId == it.id }
                    refreshLabelPage()
                    labelPage.clearLabels()
                    saveLabelList()
                }
                dialog.showDialog()
            }

        })

        Glide.with(this)
            .asBitmap()
            .load(panoramaPath)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The bitmap becomes the panorama texture once Glide finishes decoding it.
                    glPanorama.setPanoramaObject(resource)
                }
            })
        glPanorama.setFov(90f)
        // Each draw triggers a label refresh, so labels follow the view as it moves.
        glPanorama.setDrawListener { postRefreshToUi() }
    }

    private fun postRefreshToUi() {
        // runOnUiThread makes the overlay update run on the main thread, wherever the draw
        // callback comes from.
        runOnUiThread { refreshLabelPage() }
    }

}

/*
 * Binds one project row of a list, with the project's cover, title, date, device label, view and
 * message counters, share and publish controls, and a status panel that changes with the project's
 * state. bindModel must run after initView, because the title and time views are set there. On
 * each bind the holder drops the download and upload LiveData observers of the project it showed
 * before, keeps the new model in currentMixResult and currentModel, and registers fresh observers
 * keyed by the new project's ids. updateStatusView swaps one tagged layout into fl_project_status.
 * updateUploadProgress and showFinishTime find that layout again by its tag, and onDetached
 * removes both observers.
 */
package com.lansaren.dimensionplus.cards

import android.app.Activity
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.lansaren.android.dpToPxInt
import com.lansaren.android.getAppString
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.ProjectFinishTimeModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectStatus
import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.download.ProjectDownloadManager
import com.lansaren.android.project.download.model.ProjectDownloadResult
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.gyroscope.GyroscopeImageView
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.net.RsNetWorkUtil
import com.lansaren.dimensionplus.utils.ClipboardUtils
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.GlideTransFormation
import com.ellario.android.viewmodel.ProjectUploadVModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Every control on the card, including status-panel buttons and the publish button, reports taps
 * through dispatchItemClick with the bound ProjectMixResult and the tapped view. The receiver
 * tells the actions apart by that view.
 */
class ProjectListCardNew(val viewGroup: ViewGroup) :
    RsHolder<ProjectMixResult>(viewGroup, R.layout.layout_card_project) {

    /**
     * lateinit, filled by initView, so it must not be read before that runs.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvTime: TextView
    /**
     * Written on the bind thread and read inside showFinishTime's posted block, which compares
     * serverProjectId to drop results for a project this row no longer shows.
     */
    @Volatile
    private var currentModel: ProjectModel? = null
    /**
     * Log tag string; nothing in this class reads it.
     */
    private val TAG = "ProjectListCard"

    /**
     * Evaluated once when the holder is created, so every project bound to this holder shares the
     * same result. updatePublishStatus reads only its promptShown flag to decide whether the
     * publish button is shown.
     */
    private val checkPermisson = PermissionManager.checkGatewayPermission(
        "root:lansaren_vr_root:ui:vr_app:vr:set_active"
    )


    /**
     * Registered with observeForever, so it is not tied to any lifecycle and stays attached until
     * bindModel or onDetached removes it.
     */
    private val downloadStatusObserver = Observer<ProjectDownloadResult?> {
        // A null value means there is no download entry for the project, so the status icon is
        // hidden.
        if (it == null) {
            itemView.findViewById<ImageView>(R.id.iv_project_download_status)?.let { view -> setViewGone(view) }
            return@Observer
        }

        itemView.findViewById<ImageView>(R.id.iv_project_download_status)?.let { view -> showView(view) }

        // Statuses other than the three listed leave the icon visible with whatever image it held
        // before.
        when (it.downloadStatus) {
            DownloadStatus.DOWNLOADING -> {
                itemView.findViewById<ImageView>(R.id.iv_project_download_status)
                    ?.setImageResource(R.drawable.rs_icon_downloading)
            }
            DownloadStatus.DOWNLOADFAIL -> {
                itemView.findViewById<ImageView>(R.id.iv_project_download_status)
                    ?.setImageResource(R.drawable.rs_icon_warning_solid)
            }
            DownloadStatus.DOWNLOADSUCCESS -> {
                itemView.findViewById<ImageView>(R.id.iv_project_download_status)
                    ?.setImageResource(R.drawable.rs_icon_success_solid)
            }
            else -> {}
        }


    }

    /**
     * The mix result from the last successful bind. The upload observer reads it to change the
     * local project's status and redraw the row.
     */
    private var currentMixResult: ProjectMixResult? = null


    /**
     * Attached in bindModel only while the project is in an uploading status. It mutates the bound
     * model and redraws, so its effect depends on currentMixResult still matching the upload that
     * fired.
     */
    private val observer: Observer<ProjectUploadResult> = Observer { r: ProjectUploadResult ->
        RsLog.logUpload("$this ${r.uploadProjectId} ${r.state}")
        when (r.state) {
            ProjectUploadResult.State.INIT,
            ProjectUploadResult.State.STARTED,
            ProjectUploadResult.State.PROGRESS,
            ProjectUploadResult.State.SERVER_PROGRESS -> {
                // currentMixResult may be null here. updateUploadProgress then updates only the
                // percentage text.
                updateUploadProgress(currentMixResult, r.progress)
            }
            // A failed upload rewrites the local project's status and rebuilds the status panel.
            // Nothing happens when no model is bound or it has no resolved project.
            ProjectUploadResult.State.FAIL -> {
                val newRes = currentMixResult ?: return@Observer
                // Error code 93012 moves the local project to WAIT_FOR_PROCESS rather than
                // UPLOADING_FAIL. Any other code, or a missing exception, gives UPLOADING_FAIL.
                if (r.rsException?.code == 93012) {
                    newRes.localProject?.status = ProjectStatus.WAIT_FOR_PROCESS
                } else {
                    newRes.localProject?.status = ProjectStatus.UPLOADING_FAIL
                }
                val serverM = newRes.resolvedProject ?: return@Observer
                // Redraws from resolvedProject's status, not from localProject's, so the panel
                // changes only if the status just written is visible through resolvedProject.
                updateStatusView(newRes, serverM,false)
            }
            // On success only the local status is set. The panel is not redrawn here, so the row
            // keeps its uploading look until it is bound again.
            ProjectUploadResult.State.SUCCESS -> {
                val localM = currentMixResult?.localProject ?: return@Observer
                localM.status = ProjectStatus.UPLOADING_SUCCESS

            }
            // A cancelled upload: the list resets the project's upload state and redraws the row (clearUploadState).
            ProjectUploadResult.State.CANCEL -> {}
        }
    }

    /**
     * Width is the screen width minus 40dp. Example: 1080 px screen at density 3 gives 1080 − 120
     * = 960 px. loadCover uses the same width for its cover transformation.
     */
    override fun initView(view: View) {
        super.initView(view)
        view.findViewById<View>(R.id.contentView).layoutParams.width =
            DisplayUtil.getScreenWidth(view.context) - 40.dpToPxInt()
        tvTitle = view.findViewById(R.id.tvTitle)
        tvTime = view.findViewById(R.id.tvTime)
    }

    /**
     * Observers added with observeForever are not removed by LiveData itself, so the holder
     * removes both when it leaves the window. It uses the ids of the last bound model and skips
     * empty ids.
     */
    override fun onDetached() {
        super.onDetached()
        currentModel?.run {
            if(serverProjectId.length > 0){
                ProjectDownloadManager.getDownloadLiveData(serverProjectId).removeObserver(downloadStatusObserver)
            }

            if (projectId.length > 0) {
                ProjectUploadVModel.getUploadLiveData(projectId).removeObserver(observer)
            }
        }

    }

    /**
     * A null model or a model without resolvedProject returns at once. The row then keeps its
     * previous content, listeners and observers.
     */
    override fun bindModel(adapter: RsAdapter?, model: ProjectMixResult?, position: Int) {
        val serverModel = model?.resolvedProject ?: return

        // The old project's observers must be removed before currentModel is replaced, because
        // afterwards the old ids are no longer reachable.
        currentModel?.run {
            if(serverProjectId.length > 0){
                ProjectDownloadManager.getDownloadLiveData(serverProjectId).removeObserver(downloadStatusObserver)
            }
            if (projectId.length > 0) {
                ProjectUploadVModel.getUploadLiveData(projectId).removeObserver(observer)
            }
        }

        currentMixResult = model
        currentModel = serverModel

        // Long press on the title copies the full toString() of the server model to the clipboard.
        tvTitle.setOnLongClickListener {
            ClipboardUtils.copyText(tvTime.context, serverModel.toString())
            true
        }

        // The whole card, share, generate-VR and more-info icons all go through dispatchItemClick.
        // SafeClickListener wraps each tap.
        itemView.findViewById<CardView>(R.id.contentView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                dispatchItemClick(model, view as CardView)
            }
        })

        itemView.findViewById<ImageView>(R.id.iv_share).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                dispatchItemClick(model, view as ImageView)
            }
        })

        itemView.findViewById<ImageView>(R.id.iv_generate_vr).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                dispatchItemClick(model, view as ImageView)
            }
        })

        itemView.findViewById<ImageView>(R.id.iv_more_info).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                dispatchItemClick(model, view as ImageView)
            }
        })

        // is16kShoot equal to 1 shows the HD badge. The text is painted with a vertical gradient
        // from the top to 22dp down. CLAMP keeps the end colour past that height.
        if (serverModel.is16kShoot == 1 ) {
            itemView.findViewById<TextView>(R.id.tv_hd).apply {
                visibility = View.VISIBLE
                val textHeight = 22.dpToPxInt()
                paint.shader = LinearGradient(
                    0f, 0f, 0f, textHeight.toFloat(),
                    Color.parseColor("#EAD09A"), Color.parseColor("#FFF1D4"),
                    Shader.TileMode.CLAMP
                )
                setText(R.string.rs_text_hd)
            }
        }else{
            itemView.findViewById<TextView>(R.id.tv_hd).visibility = View.GONE
        }

        // An empty pv string hides the counter block. Any other value, including "0", is shown as
        // given. The uv block below follows the same rule.
        if( serverModel.pv == ""){
            itemView.findViewById<ConstraintLayout>(R.id.cl_pv).visibility = View.GONE
        }else{
            itemView.findViewById<ConstraintLayout>(R.id.cl_pv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_pv).text = serverModel.pv
        }

        if( serverModel.uv == ""){
            itemView.findViewById<ConstraintLayout>(R.id.cl_uv).visibility = View.GONE
        }else{
            itemView.findViewById<ConstraintLayout>(R.id.cl_uv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_uv).text = serverModel.uv
        }


        // msgInfo being non-null decides whether the message block exists at all. Its click
        // listener is reset in every branch, so a recycled row never keeps a handler that captured
        // an earlier project.
        if ( serverModel.msgInfo != null) {
            itemView.findViewById<ConstraintLayout>(R.id.cl_vrmsg).visibility = View.VISIBLE

            itemView.findViewById<TextView>(R.id.tv_vrmsg).apply {
                // Total falls back to "0" when null or empty.
                text = serverModel.msgInfo?.total.takeIf { !it.isNullOrEmpty() }?: "0"
            }

            // Any non-empty unread string shows the badge and its text. Empty or null hides both
            // badge views.
            if( (serverModel.msgInfo?.unread ?: "").length > 0){
                itemView.findViewById<TextView>(R.id.tv_vrmsg_unread).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_vrmsg_unread).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_vrmsg_unread).apply {
                    text = serverModel.msgInfo?.unread
                }
            }else{
                itemView.findViewById<TextView>(R.id.tv_vrmsg_unread).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_vrmsg_unread).visibility = View.GONE
            }

            // The message block opens its link only when there are unread messages and a jumpUrl.
            // Otherwise a tap acts like a tap on the card.
            if( (serverModel.msgInfo?.unread?:"").length > 0 && !serverModel.msgInfo?.jumpUrl.isNullOrEmpty()){
                itemView.findViewById<ConstraintLayout>(R.id.cl_vrmsg).setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(view: View) {

                        // While the project is uploading or its upload failed, the message block
                        // forwards the tap as a card tap instead of opening the page.
                        if ( serverModel.status == ProjectStatus.UPLOADING_FAIL
                            || serverModel.status == ProjectStatus.UPLOADING_FAIL_SERVER
                            || serverModel.status == ProjectStatus.UPLOADING
                            || serverModel.status == ProjectStatus.UPLOADING_POINCARE_SERVER){
                            dispatchItemClick(model, itemView.findViewById<CardView>(R.id.contentView))
                        } else {
                            // Reports the click with total parsed as an Int, 0 when total is null.
                            DigHelper.getInstance().reportProjectCardMessageClick(
                                serverModel.projectId,
                                serverModel.offLineId,
                                serverModel.msgInfo?.total?.toInt() ?: 0
                            )
                            WebViewActivity.startWebViewActivity(itemView.context, serverModel.msgInfo?.jumpUrl,"",true,false)
                            // Clears unread on the in-memory model and hides the badge, so the
                            // badge stays gone on later binds of this same object.
                            serverModel.msgInfo?.unread = ""
                            itemView.findViewById<TextView>(R.id.tv_vrmsg_unread).visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.iv_vrmsg_unread).visibility = View.GONE
                        }
                    }
                })
            }else{
                itemView.findViewById<ConstraintLayout>(R.id.cl_vrmsg).setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(view: View) {
                        dispatchItemClick(model, itemView.findViewById<CardView>(R.id.contentView))
                    }
                })
            }

        } else {
            itemView.findViewById<ConstraintLayout>(R.id.cl_vrmsg).apply {
                visibility = View.GONE
                setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(view: View) {
                        dispatchItemClick(model, itemView.findViewById<CardView>(R.id.contentView))
                    }
                })
            }
        }

        // The counters card is hidden only when pv and uv are both empty. The message block alone
        // does not keep it visible.
        if( serverModel.uv == "" && serverModel.pv == ""){
            itemView.findViewById<CardView>(R.id.cv_pv_uv_msg).visibility = View.GONE
        }else{
            itemView.findViewById<CardView>(R.id.cv_pv_uv_msg).visibility = View.VISIBLE
        }

        // INVISIBLE rather than GONE keeps the icon's space in the layout. updateStatusView,
        // called later in this bind, may hide the share icon again for processing or uploading
        // states.
        if( serverModel.shareEnable){
            itemView.findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
        }else{
            itemView.findViewById<ImageView>(R.id.iv_share).visibility = View.INVISIBLE
        }

        // The generate-VR icon is shown only when generateVr and shareEnable are both false.
        if( serverModel.generateVr || serverModel.shareEnable){
            itemView.findViewById<ImageView>(R.id.iv_generate_vr).visibility = View.INVISIBLE
        }else{
            itemView.findViewById<ImageView>(R.id.iv_generate_vr).visibility = View.VISIBLE
        }


        // Hidden first so a recycled row does not show the previous project's icon. observeForever
        // below hands over any current value at once, which shows the icon again if a download
        // entry exists.
        var downloadStatusView = itemView.findViewById<ImageView>(R.id.iv_project_download_status)
        setViewGone(downloadStatusView)


        // Removing before observing keeps a single registration even if this holder is rebound to
        // the same project.
        if (serverModel.serverProjectId.length > 0) {
            ProjectDownloadManager.getDownloadLiveData(serverModel.serverProjectId).removeObserver(downloadStatusObserver)
            ProjectDownloadManager.getDownloadLiveData(serverModel.serverProjectId).observeForever(downloadStatusObserver)
        }

        // Builds the status panel before the lookups below, which find its layouts by tag.
        updateStatusView(model, serverModel,false)


        // The upload observer is always removed and re-added only for UPLOADING_POINCARE_SERVER or
        // UPLOADING. Other statuses get no live upload updates.
        if (serverModel.projectId.length > 0) {
            ProjectUploadVModel.getUploadLiveData(serverModel.projectId).removeObserver(observer)
            if(serverModel.status == ProjectStatus.UPLOADING_POINCARE_SERVER || serverModel.status == ProjectStatus.UPLOADING ){
                ProjectUploadVModel.getUploadLiveData(serverModel.projectId).observeForever(observer)
            }
        }

        // Present only when updateStatusView inflated the uploading layout. Example:
        // uploadProgress 37 shows "37%".
        val progressView = itemView.findViewById<ViewGroup>(R.id.fl_project_status)
            .findViewWithTag<View>(R.layout.layout_item_shoot_status_uploading)
        val progress = serverModel.uploadProgress
        if (progressView != null) {
            progressView.findViewById<TextView>(R.id.tv_progress).text = "$progress%"
        }

        // Found only when the UPLOADING branch chose the suspend layout, meaning not
        // fromBackground and not the offline device case.
        val uploadSuspendView = itemView.findViewById<ViewGroup>(R.id.fl_project_status)
            .findViewWithTag<View>(R.layout.layout_item_shoot_status_upload_suspend)

        // Reported at most once per serverProjectId, because the flag is kept in SPUtils. The
        // report is sent only while the suspended layout is shown.
        if(uploadSuspendView != null && SPUtils.get("already_detect_upload_suspend" + serverModel.serverProjectId,false)  == false ){
            DigHelper.getInstance().reportProjectUploadInterruptCheck(serverModel)
            SPUtils.put("already_detect_upload_suspend" + serverModel.serverProjectId,true)
        }


        val name = serverModel.projectName
        if( name.equals("未命名项目")){
            tvTitle.text = name
        }else{
            tvTitle.text = name
        }

        // Used only as the fallback when projectCreateTime is unusable.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")

        // A non-empty projectCreateTime other than "1970/01/20" is shown with slashes turned into
        // dashes, so "a/b/c" becomes "a-b-c".
        if( serverModel.projectCreateTime?.isNotEmpty() == true && serverModel.projectCreateTime != "1970/01/20"){
            tvTime.text = serverModel.projectCreateTime.replace('/', '-')
        }else{
            // createTime is read as seconds. Example: createTime 86400 gives 86400 × 1000 =
            // 86400000 ms, formatted as yyyy-MM-dd.
            tvTime.text = dateFormat.format(Date(serverModel.createTime.toLong() * 1000L ) )
        }


        // device_type 1 maps to phone, 2 to camera, 3 to gimbal, 4 to galois and 10 to poincare.
        // Any other value gives an empty label.
        itemView.findViewById<TextView>(R.id.tvPlatform).text = when (serverModel.device_type) {
            1 -> itemView.resources.getString(R.string.phone)
            3 -> itemView.resources.getString(R.string.gimbal)
            2 -> itemView.resources.getString(R.string.camera)
            4 -> itemView.resources.getString(R.string.galois)
            10 -> itemView.resources.getString(R.string.poincare)
            else -> ""
        }

        // When the tip is hidden its text is also cleared, so no stale tip survives recycling.
        if( serverModel.isNeedShootContinue){
            itemView.findViewById<TextView>(R.id.tv_error_tip).apply {
                showView(this)
                text = getAppString(R.string.rs_text_project_not_complete)
            }
        }else{
            itemView.findViewById<TextView>(R.id.tv_error_tip).apply {
                setViewGone(this)
                text = ""

            }
        }

        // Runs last, after the status is known, because its local-file branch returns early for
        // some status values.
        loadCover(serverModel)
    }

    /**
     * Clearing both tags makes the next loadCover reload even for the same URL or file. Assumes
     * itemView.context is an Activity.
     */
    fun clearCover() {
        itemView.findViewById<ImageView>(R.id.ivCover2).tag = null
        itemView.findViewById<GyroscopeImageView>(R.id.ivCover).tag = null
        // Glide refuses requests for an Activity that is finishing or destroyed. In that case only
        // the tags are reset.
        if (!(itemView.context as Activity).isFinishing && !(itemView.context as Activity).isDestroyed) {
            Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.ivCover2))
            Glide.with(itemView.context).clear(itemView.findViewById<GyroscopeImageView>(R.id.ivCover))
        }
    }

    /**
     * Called by the upload observer for progress states. The row switches to the uploading layout
     * when needed, so progress can appear even if the row was bound in another state.
     */
    fun updateUploadProgress(model: ProjectMixResult?, progress: Int) {
        val flView = itemView.findViewById<ViewGroup>(R.id.fl_project_status)
        val useType = R.layout.layout_item_shoot_status_uploading
        // Reuses the layout when its tag, the layout resource id, is already present. Otherwise
        // the panel is cleared and rebuilt.
        var progressView = flView.findViewWithTag<View>(useType)
        if (progressView == null) {
            flView.removeAllViews()
            progressView = LayoutInflater.from(viewGroup.context).inflate(useType, flView, false)
            progressView.tag = useType
            flView.addView(progressView)
        }
        // A null model only updates the percentage text. A non-null model also hides the publish
        // row and stores the progress on the local project.
        if (model != null) {
            updatePublishStatus(null,null, model)
            model.localProject?.apply {
                this.uploadProgress = progress
            }
        }

        progressView.findViewById<TextView>(R.id.tv_progress).text = "$progress%"
    }

    /**
     * A non-blank titlePictureUrl loads the remote cover into the gyroscope view. Otherwise a
     * local thumbnail or display file goes into the plain ImageView. Each path skips loading when
     * its view's tag already matches.
     */
    fun loadCover(serverModel: ProjectModel) {
        if (!serverModel.titlePictureUrl.isBlank() ) {
            val imageWidth = DisplayUtil.getScreenWidth(itemView.context) - 40.dpToPxInt()
            itemView.findViewById<GyroscopeImageView>(R.id.ivCover).setVisibility(View.VISIBLE)
            itemView.findViewById<ImageView>(R.id.ivCover2).visibility = View.GONE
            // The tag holds the last requested URL, so rebinding the same project does not restart
            // the Glide request or its cross-fade.
            if (itemView.findViewById<GyroscopeImageView>(R.id.ivCover).tag != serverModel.titlePictureUrl) {
                itemView.findViewById<GyroscopeImageView>(R.id.ivCover).tag = serverModel.titlePictureUrl
                try {
                    Glide.with(itemView.context).load(
                        serverModel.titlePictureUrl
                    ).apply(RequestOptions.bitmapTransform(GlideTransFormation(imageWidth, imageWidth / 2, serverModel.titlePictureUrl)))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(itemView.findViewById<GyroscopeImageView>(R.id.ivCover))
                } catch (e: Exception) {
                    RsLog.logDefault("Glide加载异常0$e")
                }
            }

            itemView.findViewById<GyroscopeImageView>(R.id.ivCover).setGyroscopeEnable(true)

        } else {
            // For status values 2, 5 and 4 it returns before touching either cover view. The row
            // keeps whatever the previous bind left there.
            if ( serverModel.status == 2  || serverModel.status == 5  || serverModel.status == 4) {
                return
            }
            // Without a local projectId, the id mapped from serverProjectId is used to find the
            // files.
            var projectId = serverModel.projectId
            if(projectId.isEmpty()){
                projectId = ProjectDataManager.getMappedProjectId(serverModel.serverProjectId)
            }

            itemView.findViewById<GyroscopeImageView>(R.id.ivCover).setVisibility(View.GONE)
            itemView.findViewById<ImageView>(R.id.ivCover2).visibility = View.VISIBLE
            itemView.findViewById<GyroscopeImageView>(R.id.ivCover).setGyroscopeEnable(false)

            // Prefers an existing thumbnail file and falls back to the display file, which may
            // itself be null or missing.
            var frontImgFile: File? = null
            val file = ProjectFileManager.getThumbnailFile(projectId)
            if (file != null && file.exists()) {
                frontImgFile = file
            } else {
                frontImgFile = ProjectFileManager.getDisplayFile(projectId)
            }
            // A null or missing file shows the default card background. Its tag is cleared so a
            // later bind tries the file again.
            if (frontImgFile == null) {
                itemView.findViewById<ImageView>(R.id.ivCover2).tag = null
                try {
                    Glide.with(itemView.context).load(R.drawable.bg_card_default)
                        .into(itemView.findViewById<ImageView>(R.id.ivCover2))
                } catch (e: Exception) {
                    RsLog.logDefault("Glide加载异常1$e")
                }
                return
            }
            if (!frontImgFile.exists() ) {
                itemView.findViewById<ImageView>(R.id.ivCover2).tag = null
                try {
                    Glide.with(itemView.context).load(R.drawable.bg_card_default)
                        .into(itemView.findViewById<ImageView>(R.id.ivCover2))
                } catch (e: Exception) {
                    RsLog.logDefault("Glide加载异常2$e")
                }
                return
            }
            // The tag combines path and modification time. "/p/x.jpg" last modified at 1234 gives
            // "/p/x.jpg1234", so a rewritten file reloads while an unchanged one is skipped.
            val tag = frontImgFile.absolutePath + frontImgFile.lastModified()
            if (itemView.findViewById<ImageView>(R.id.ivCover2).tag == tag) {
                return
            }
            // Memory and disk caches are bypassed so a file rewritten at the same path is read
            // fresh.
            val option = RequestOptions.skipMemoryCacheOf(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
            // Loads only when the context is a BaseActivity and the app is in the foreground.
            // Otherwise nothing loads and the tag is left unchanged, so a later bind retries.
            val baseActivity = itemView.context as? BaseActivity
            if (baseActivity != null) {
                if (baseActivity.isAppInForeground) {
                    try {
                        Glide.with(itemView.context)
                            .load(frontImgFile)
                            .apply(option)
                            .into(itemView.findViewById<ImageView>(R.id.ivCover2))
                        itemView.findViewById<ImageView>(R.id.ivCover2).tag = tag
                    } catch (e: Exception) {
                        RsLog.logDefault("Glide加载异常3$e")
                    }
                }
            }
        }
    }
    /**
     * 根据VR工程状态更新VR工程页面为不同状态
     */
    fun updateStatusView(model: ProjectMixResult, serverModel: ProjectModel, fromBackground:Boolean = false) {
        // Each call empties the panel and adds exactly one layout. Its tag is its layout id, which
        // is how updateUploadProgress, showFinishTime and bindModel find it. Every branch calls
        // updatePublishStatus, and only PROCESSING_SUCCESS_REMOTE passes a non-null visibility.
        val flView = itemView.findViewById<ViewGroup>(R.id.fl_project_status)
        flView.removeAllViews()
        when (serverModel.status) {
            ProjectStatus.PROCESSING_STATUS -> {
                val processingView = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_item_shoot_status_procesing, flView, false)
                processingView.tag = R.layout.layout_item_shoot_status_procesing
                // 请求完成时间
                flView.addView(processingView)
                // Must follow addView, because showFinishTime finds the processing layout by tag
                // and returns if it is absent.
                showFinishTime(serverModel.serverProjectId)
                updatePublishStatus(null,null, model)
                itemView.findViewById<ImageView>(R.id.iv_share).visibility = View.INVISIBLE
            }
            ProjectStatus.WAIT_FOR_PROCESS -> {
                val waitWrapperView = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_item_shoot_status_wait_for_process, flView, false)
                // Without errorInfo the layout's own default message stays.
                val errorInfo = serverModel.errorInfo
                if (errorInfo != null) {
                    waitWrapperView.findViewById<TextView>(R.id.tvMsg).setText(errorInfo.msg)
                }
                waitWrapperView.tag = R.layout.layout_item_shoot_status_wait_for_process
                flView.addView(waitWrapperView)
                updatePublishStatus(null,null, model)
            }
            ProjectStatus.PROCESSING_FAILED_STATUS -> {
                val processFailView = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_item_shoot_status_process_fail, flView, false)
                processFailView.tag = R.layout.layout_item_shoot_status_process_fail
                flView.addView(processFailView)
                updatePublishStatus(null,null, model)

                // The failure message is set after addView, because tvMsg and tvCheck are looked
                // up from itemView, which only finds them once the layout is attached.
                val errorInfo2 = serverModel.errorInfo
                if (errorInfo2 != null) {
                    // Error type 1 on a non-GALOIS device shows the server's message and the check
                    // link. Any other type shows the generic alignment error. With no errorInfo
                    // the layout's defaults remain.
                    if (errorInfo2.type == 1 && serverModel.deviceType != DeviceType.GALOIS) {
                        itemView.findViewById<TextView>(R.id.tvMsg).text = errorInfo2.msg
                        itemView.findViewById<TextView>(R.id.tvCheck).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.tvMsg).text = getAppString(R.string.rs_text_manual_align_error)
                        itemView.findViewById<TextView>(R.id.tvCheck).visibility = View.GONE
                    }
                }
            }
            ProjectStatus.COMPLETED_STATUS -> {
                val successView = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_item_shoot_status_process_success_b, flView, false)
                successView.tag = R.layout.layout_item_shoot_status_process_success_b
                flView.addView(successView)
                updatePublishStatus(null,null, model)
            }
            // Finished remotely: an active project shows the published layout with the active
            // publish row. An inactive one shows the other success layout, and its publish row
            // depends on the drawer entries.
            ProjectStatus.PROCESSING_SUCCESS_REMOTE -> {
                if (serverModel.isActive) {
                    val publishView = LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.layout_item_shoot_status_publish, flView, false)
                    publishView.tag = R.layout.layout_item_shoot_status_publish
                    flView.addView(publishView)
                    updatePublishStatus(true, serverModel, model)
                } else {
                    val successView = LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.layout_item_shoot_status_process_success_c, flView, false)
                    successView.tag = R.layout.layout_item_shoot_status_process_success_c
                    flView.addView(successView)
                    updatePublishStatus(false, serverModel, model)
                }
            }
            // The POINCARE device gets its own uploading text.
            ProjectStatus.UPLOADING_POINCARE_SERVER -> {
                val wrapperViewUploading = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_item_shoot_status_uploading, flView, false)
                if (serverModel.device_type == DeviceType.POINCARE.value) {
                    wrapperViewUploading.findViewById<TextView>(R.id.tvContent).text = getAppString(R.string.rs_text_uploading_content_2)
                }
                wrapperViewUploading.tag = R.layout.layout_item_shoot_status_uploading
                flView.addView(wrapperViewUploading)
                updatePublishStatus(null,null, model)
                itemView.findViewById<ImageView>(R.id.iv_share).visibility = View.INVISIBLE
            }
            // fromBackground picks the plain uploading layout. Otherwise the row shows either the
            // device-network failure layout or the suspend layout, both with a retry button that
            // goes through dispatchItemClick.
            ProjectStatus.UPLOADING -> {
                if(fromBackground){
                    val wrapperViewUploading = LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.layout_item_shoot_status_uploading, flView, false)
                    wrapperViewUploading.tag = R.layout.layout_item_shoot_status_uploading
                    if (serverModel.device_type == DeviceType.POINCARE.value) {
                        wrapperViewUploading.findViewById<TextView>(R.id.tvContent).text = getAppString(R.string.rs_text_uploading_content_1)
                    }
                    flView.addView(wrapperViewUploading)
                }else{
                    // True only if every dynamic scan model supports raw data. An empty list
                    // leaves it true.
                    var isAllSupportRawImageUpload = true
                    serverModel.dynamicScanModels.forEach {
                        if (!it.isSupportProductRawData) {
                            isAllSupportRawImageUpload = false
                        }
                    }
                    // Example: a POINCARE project with one unsupported scan model gets the
                    // device-network failure layout. Any other device, or all models supported,
                    // gets the suspend layout.
                    val isPoincareOfflineLocalUploadMode = (serverModel.device_type == DeviceType.POINCARE.value && !isAllSupportRawImageUpload)
                    if(isPoincareOfflineLocalUploadMode){
                        val wrapperViewUploadFail = LayoutInflater.from(viewGroup.context)
                            .inflate(R.layout.layout_item_shoot_status_upload_fail_poincare_device_network, flView, false)
                        wrapperViewUploadFail.tag = R.layout.layout_item_shoot_status_upload_fail_poincare_device_network
                        flView.addView(wrapperViewUploadFail)
                        wrapperViewUploadFail.findViewById<TextView>(R.id.tvBtnUploadFailedPoincare).setOnClickListener(object : SafeClickListener() {
                            override fun onSafeClick(view: View) {
                                dispatchItemClick(model, view as TextView)
                            }
                        })
                    }else{
                        val wrapperView = LayoutInflater.from(viewGroup.context)
                            .inflate(R.layout.layout_item_shoot_status_upload_suspend, flView, false)
                        wrapperView.tag = R.layout.layout_item_shoot_status_upload_suspend
                        flView.addView(wrapperView)
                        wrapperView.findViewById<TextView>(R.id.tvBtnUploadSuspend).setOnClickListener(object : SafeClickListener() {
                            override fun onSafeClick(view: View) {
                                dispatchItemClick(model, view as TextView)
                            }
                        })
                    }

                }
                updatePublishStatus(null,null, model)
                itemView.findViewById<ImageView>(R.id.iv_share).visibility = View.INVISIBLE
            }
            // For POINCARE, UPLOADING_FAIL while the phone's Wi-Fi name differs from
            // poincareDeviceName uses the phone-network layout. UPLOADING_FAIL_SERVER, or a
            // matching Wi-Fi name, uses the device-network layout.
            ProjectStatus.UPLOADING_FAIL_SERVER, ProjectStatus.UPLOADING_FAIL -> {
                var useType = R.layout.layout_item_shoot_status_upload_fail
                if( serverModel.device_type == DeviceType.POINCARE.value){
                    if(serverModel.status == ProjectStatus.UPLOADING_FAIL && NetWorkUtil.getConnectedWifiName(itemView.context) != serverModel.poincareDeviceName ){
                        useType = R.layout.layout_item_shoot_status_upload_fail_poincare_phone_network
                    }else{
                        useType = R.layout.layout_item_shoot_status_upload_fail_poincare_device_network
                    }
                    val wrapperViewUploadFail = LayoutInflater.from(viewGroup.context)
                        .inflate(useType, flView, false)
                    wrapperViewUploadFail.tag = useType
                    flView.addView(wrapperViewUploadFail)
                    wrapperViewUploadFail.findViewById<View>(R.id.tvBtnUploadFailedPoincare).setOnClickListener(object : SafeClickListener() {
                        override fun onSafeClick(view: View) {
                            dispatchItemClick(model, view as TextView)
                        }
                    })
                }else{
                    val wrapperViewUploadFail = LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.layout_item_shoot_status_upload_fail, flView, false)
                    wrapperViewUploadFail.tag = R.layout.layout_item_shoot_status_upload_fail
                    flView.addView(wrapperViewUploadFail)

                    // A single unavailable scan model switches the failure layout to the
                    // scan-package texts and retry label. A null or clean list keeps the network
                    // texts.
                    var promptRawImageUpload = false
                    val scanModels = serverModel.scanModels
                    scanModels?.let {
                        for (scanModel in it){
                            if(scanModel.isUnavailableScan){
                                promptRawImageUpload = true
                            }
                        }
                    }

                    wrapperViewUploadFail.findViewById<TextView>(R.id.tvBtnUploadFailed).setOnClickListener(object : SafeClickListener() {
                        override fun onSafeClick(view: View) {
                            dispatchItemClick(model, view as TextView)
                        }
                    })

                    if(!promptRawImageUpload){
                        wrapperViewUploadFail.findViewById<TextView>(R.id.tvStatus).text = getAppString(R.string.base_project_status_upload_fail)
                        wrapperViewUploadFail.findViewById<TextView>(R.id.tvMsg).text = getAppString(R.string.rs_text_check_network)
                        wrapperViewUploadFail.findViewById<TextView>(R.id.tvBtnUploadFailed).text = getAppString(R.string.rs_text_re_upload)
                    }else{
                        wrapperViewUploadFail.findViewById<TextView>(R.id.tvStatus).text = getAppString(R.string.rs_text_scan_zip_failed_title)
                        wrapperViewUploadFail.findViewById<TextView>(R.id.tvMsg).text = getAppString(R.string.rs_text_scan_zip_failed_desc)
                        wrapperViewUploadFail.findViewById<TextView>(R.id.tvBtnUploadFailed).text = getAppString(R.string.rs_text_project_upload_retry)
                    }
                }
                updatePublishStatus(null,null, model)
            }
            else -> {
                // Any status not listed above, including unknown values, shows the shooting
                // layout.
                val wrapperViewShooting = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_item_shoot_status_shooting, flView, false)
                wrapperViewShooting.tag = R.layout.layout_item_shoot_status_shooting
                flView.addView(wrapperViewShooting)
                updatePublishStatus(null,null, model)
            }
        }
    }

    /**
     * visible null hides the publish row. true shows the published style with activeText when it
     * is non-empty. false shows the not-published style only if a drawer entry allows it. The
     * model is used only by the publish button's click.
     */
    fun updatePublishStatus( visible: Boolean?, serverModel: ProjectModel?,model: ProjectMixResult?) {

        if (visible == null) {
            itemView.findViewById<View>(R.id.cl_publish).visibility = View.GONE
            return
        }

        if( visible ){
            serverModel?.apply {
                itemView.findViewById<ConstraintLayout>(R.id.cl_publish).apply {
                    visibility = View.VISIBLE
                    background = ResourcesCompat.getDrawable(context.resources,R.drawable.bg_vr_active, context.theme)
                }
                itemView.findViewById<TextView>(R.id.tv_publish_status).apply {
                    text = getAppString(R.string.base_project_status_uploaded)
                    setTextColor(context.getColor(R.color.Green_8))
                }
                itemView.findViewById<TextView>(R.id.tv_publish_time_left).apply {
                    if(serverModel.activeText.isEmpty()){
                        visibility = View.GONE
                    }else{
                        visibility = View.VISIBLE
                        text = serverModel.activeText
                    }
                }
                itemView.findViewById<ConstraintLayout>(R.id.cl_publish_btn).visibility = View.GONE
            }
        }else{
            // With visible false and no server model, the row keeps whatever visibility it had.
            serverModel ?: return

            var activeEnable = false

            // For each drawer group, find takes the first entry with type 1. Example: groups
            // [[type 2], [type 1 disabled, type 1 enabled]] yield only the disabled entry, so
            // activeEnable stays false.
            serverModel.drawer?.forEach {
                it.find { func -> func.type == 1 }?.let { func ->
                    if (func.enable) {
                        activeEnable = true
                    }
                }
            }

            if(!activeEnable){
                itemView.findViewById<View>(R.id.cl_publish).visibility = View.GONE
            }else{
                itemView.findViewById<ConstraintLayout>(R.id.cl_publish).apply {
                    visibility = View.VISIBLE
                    background = ResourcesCompat.getDrawable(context.resources,R.drawable.bg_vr_not_active, context.theme)
                }
                itemView.findViewById<TextView>(R.id.tv_publish_status).apply {
                    text = getAppString(R.string.rs_text_not_publish_now)
                    setTextColor(context.getColor(R.color.Orange_6))
                }
                itemView.findViewById<TextView>(R.id.tv_publish_time_left).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.cl_publish_btn).apply {
                    // Without promptShown the button is INVISIBLE, keeping its space, and gets no
                    // new click listener.
                    if( checkPermisson.promptShown ){
                        visibility = View.VISIBLE
                        setOnClickListener {
                            dispatchItemClick(model,this)
                        }
                    }else{
                        visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * Fills tvFinishTime on the processing layout and does nothing if that layout is not currently
     * in the panel.
     */
    fun showFinishTime(serverProjectId: String) {
        val processingView = itemView.findViewById<ViewGroup>(R.id.fl_project_status )
            .findViewWithTag<View>(R.layout.layout_item_shoot_status_procesing) ?: return
        runLoggedSafely  {
            // The request is made synchronously here. Any throwable, such as a failed call, an
            // empty list in first(), or an unparsable number, falls back to the generic processing
            // text.
            val msg = try {
                val api = RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveGatewayHost())
                    .create(ApiService::class.java)
                val list = RsNetWorkUtil.syncWithThrowable(api.getProjectFinishTime(serverProjectId),
                    "请求完成时间") as List<ProjectFinishTimeModel>
                // estimateFinish is read as seconds with any fraction dropped. Example: "1000.7"
                // becomes 1000 × 1000 = 1000000 ms.
                val estimateFinishTimeMillis =
                    list.first().estimateFinish.split(".").first().toLong() * 1000L
                // A negative difference means the estimate is still in the future, so it is shown
                // as HH:mm. A past estimate shows the waiting text.
                if (System.currentTimeMillis() - estimateFinishTimeMillis < 0) {
                    val timeFormat = SimpleDateFormat("HH:mm")
                    String.format(
                        itemView.context.resources.getString(R.string.vr_estimate_finish),
                        timeFormat.format(Date(estimateFinishTimeMillis))
                    )
                } else {
                    itemView.context.resources.getString(R.string.vr_wait)
                }
            } catch (e: Throwable) {
                RsLog.logDefault("3.44.0 $serverProjectId getFinishTimeFail ${e.message}")
                getAppString(R.string.rs_text_processing_content)
            }
            postWrapped {
                // The row may have been rebound to another project while the request ran. The text
                // is written only if currentModel still has the same serverProjectId.
                if (currentModel?.serverProjectId != serverProjectId) {
                    RsLog.logDefault("3.44.0 $serverProjectId != ${currentModel?.serverProjectId}")
                    return@postWrapped
                }
                processingView.findViewById<TextView>(R.id.tvFinishTime).text = msg
            }
        }
    }

}

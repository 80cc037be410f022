/*
 * Builds a bottom-anchored sheet of actions for one project: three vertical lists of
 * ProjectFuncModel rows, plus share, feedback and check-project buttons. Callers chain the setters
 * to register callbacks. onContentViewCreated then wires drag-to-dismiss, the buttons, the three
 * adapters and one shared click router, and finally calls bindProject. bindProject refills the
 * lists from fixed rows, from the model's own drawer, or from a PermissionManager payload.
 * refreshActiveState and applyLinkPassword patch the rows in place and push fresh copies to the
 * adapters. onDestroyed reports dismissal and removes a finished download result.
 */
package com.lansaren.dimensionplus.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.ProjectFuncModel
import com.lansaren.android.model.ProjectItemType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectStatus
import com.lansaren.android.postWrapped
import com.lansaren.android.project.download.ProjectDownloadManager
import com.lansaren.android.project.download.model.ProjectDownloadResult
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.cards.ProjectFuncCard
import com.lansaren.dimensionplus.dpToPx
import com.lansaren.dimensionplus.share.ShareHelper
import com.lansaren.dimensionplus.ui.LoadingDialog
import com.ellario.android.viewmodel.ProjectUploadRecorder
import com.calroto.android.commonutils.SafeClickListener
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter

/**
 * 工程列表卡片 更多功能 dialog
 */
class ProjectFuncDialog(context: Context, model: ProjectModel) : RsDialog(context) {

    /**
     * The adapters are created only in onContentViewCreated. refreshActiveState and
     * applyLinkPassword dereference them, so their blocks must run after the content view exists,
     * or the lateinit access throws.
     */
    private lateinit var firstAdapter: RsAdapter
    private lateinit var secondAdapter: RsAdapter
    private lateinit var thirdAdapter: RsAdapter

    /**
     * Readable from outside but replaced only by bindProject. The card factories, the switch
     * handler and onDestroyed all read the current value here, not the constructor argument.
     */
    var projectModel = model
        private set
    /**
     * Backing rows for the three lists, fed by inner lists 0, 1 and 2 of a drawer. bindProject
     * clears them and they are then edited in place; the adapters only see them through copies
     * passed to setModels.
     */
    private val firstDrawerItems = ArrayList<ProjectFuncModel>()
    private val secondDrawerItems = ArrayList<ProjectFuncModel>()
    private val thirdDrawerItems = ArrayList<ProjectFuncModel>()

    /**
     * Start of the current drag in view-local and screen coordinates. The body and close-icon
     * listeners both read and write these two fields.
     */
    private var touchDownY = 0f
    private var touchDownRawY = 0f

    /**
     * Every callback is optional. When one is null its click still performs whatever dismissal the
     * click router applies, but nothing else happens.
     */
    private var onShareSelected: (() -> Unit)? = null
    private var onFeedbackSelected: (() -> Unit)? = null
    private var onType5Selected: (() -> Unit)? = null
    private var onType3Selected: (() -> Unit)? = null
    private var onType1Selected: (() -> Unit)? = null
    private var onType6Selected: (() -> Unit)? = null
    private var onGenerateVrSelected: (() -> Unit)? = null
    private var onBindSelected: ((url: String) -> Unit)? = null

    private var onType9Selected: ((url: String) -> Unit)? = null
    private var onExtendActiveSelected: (() -> Unit)? = null
    private var onUrlSelected: ((url: String) -> Unit)? = null
    private var onDetailSelected: ((url: String) -> Unit)? = null
    private var onSwitchChanged: ((isActive: Boolean) -> Unit)? = null
    private var onCancelUploadSelected: (() -> Unit)? = null
    private var onType100Selected: (() -> Unit)? = null
    private var onSettingsUnlocked: (() -> Unit)? = null
    private var onDismissed: (() -> Unit)? = null

    private var onCheckProjectSelected: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.layout_dialog_project_func

    override fun getThemeStyle(): Int = R.style.ProjectFuncDialogStyle

    override fun getGravity(): Int = Gravity.BOTTOM


    /**
     * Only sets the type 1 switches; projectModel.isActive is left unchanged. The switch click
     * derives its request from projectModel.isActive, so the next toggle request follows the bound
     * model, not this value.
     */
    fun setActive(isActive: Boolean): ProjectFuncDialog {
        refreshActiveState(isActive)
        return this
    }

    fun setActiveUnchanged(isActive: Boolean): ProjectFuncDialog = this

    /**
     * Each setter stores its block and returns this for chaining. A later call replaces the
     * earlier block for the same event.
     */
    fun setOnBindSelected(block: (url: String) -> Unit): ProjectFuncDialog {
        this.onBindSelected = block
        return this
    }

    fun setOnSwitchChanged(block: (Boolean) -> Unit): ProjectFuncDialog {
        this.onSwitchChanged = block
        return this
    }

    fun setOnCancelUploadSelected(block: () -> Unit): ProjectFuncDialog {
        this.onCancelUploadSelected = block
        return this
    }

    fun setOnCheckProjectSelected(block: () -> Unit): ProjectFuncDialog {
        this.onCheckProjectSelected = block
        return this
    }

    fun setOnFeedbackSelected(block: () -> Unit): ProjectFuncDialog {
        this.onFeedbackSelected = block
        return this
    }

    fun setOnShareSelected(block: () -> Unit): ProjectFuncDialog {
        this.onShareSelected = block
        return this
    }

    fun setOnUrlSelected(block: (url: String) -> Unit): ProjectFuncDialog {
        this.onUrlSelected = block
        return this
    }

    fun setOnType100Selected(block: () -> Unit): ProjectFuncDialog {
        this.onType100Selected = block
        return this
    }

    fun setOnType9Selected(block: (url: String) -> Unit): ProjectFuncDialog {
        this.onType9Selected = block
        return this
    }

    fun setOnExtendActiveSelected(block: () -> Unit): ProjectFuncDialog {
        this.onExtendActiveSelected = block
        return this
    }

    fun setOnDetailSelected(block: (url: String) -> Unit): ProjectFuncDialog {
        this.onDetailSelected = block
        return this
    }

    fun setOnGenerateVrSelected(block: () -> Unit): ProjectFuncDialog {
        this.onGenerateVrSelected = block
        return this
    }

    fun setOnType1Selected(block: () -> Unit): ProjectFuncDialog {
        this.onType1Selected = block
        return this
    }

    fun setOnType3Selected(block: () -> Unit): ProjectFuncDialog {
        this.onType3Selected = block
        return this
    }

    fun setOnType5Selected(block: () -> Unit): ProjectFuncDialog {
        this.onType5Selected = block
        return this
    }

    fun setOnType6Selected(block: () -> Unit): ProjectFuncDialog {
        this.onType6Selected = block
        return this
    }

    fun setOnSettingsUnlocked(block: () -> Unit): ProjectFuncDialog {
        this.onSettingsUnlocked = block
        return this
    }

    fun setOnDismissed(block: () -> Unit): ProjectFuncDialog {
        this.onDismissed = block
        return this
    }

    /**
     * Syncs rows that mirror the project: type 1 rows get the activation switch, and type 8 rows
     * get linkInfo and customId from projectModel. find touches only the first matching row in
     * each list. The work runs inside postWrapped and ends by handing each adapter a fresh copy.
     */
    private fun refreshActiveState(isActive: Boolean) {
        postWrapped {
            firstDrawerItems.find { it.type == 1 }?.switch = isActive
            secondDrawerItems.find { it.type == 1 }?.switch = isActive
            thirdDrawerItems.find { it.type == 1 }?.switch = isActive
            firstDrawerItems.find { it.type == 8 }?.run { this.linkInfo = projectModel.linkInfo; this.customId = projectModel.customId }
            secondDrawerItems.find { it.type == 8 }?.run { this.linkInfo = projectModel.linkInfo; this.customId = projectModel.customId }
            thirdDrawerItems.find { it.type == 8 }?.run { this.linkInfo = projectModel.linkInfo; this.customId = projectModel.customId }

            firstAdapter.setModels(firstDrawerItems.toList())
            secondAdapter.setModels(secondDrawerItems.toList())
            thirdAdapter.setModels(thirdDrawerItems.toList())
        }
    }

    /**
     * Writes the password flag and password into the linkInfo of the first type 8 row in each
     * list. Rows whose linkInfo is null are skipped. It then republishes all three lists directly,
     * without postWrapped.
     */
    private fun applyLinkPassword(enable: Int, password: String) {
        firstDrawerItems.find { it.type == 8 }?.run {
            linkInfo?.need_password = enable
            linkInfo?.password = password
        }
        secondDrawerItems.find { it.type == 8 }?.run {
            linkInfo?.need_password = enable
            linkInfo?.password = password
        }
        thirdDrawerItems.find { it.type == 8 }?.run {
            linkInfo?.need_password = enable
            linkInfo?.password = password
        }
        firstAdapter.setModels(firstDrawerItems.toList())
        secondAdapter.setModels(secondDrawerItems.toList())
        thirdAdapter.setModels(thirdDrawerItems.toList())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onContentViewCreated(contentView: View) {
        // Swipe-to-dismiss for the sheet body. Returning true for every event keeps this listener
        // receiving the MOVE and UP events of the gesture.
        contentView.findViewById<ConstraintLayout>(R.id.parentLayout).setOnTouchListener { v, event ->
            RsLog.logDefault("${event.y}")
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownY = event.y
                    touchDownRawY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    // The sheet moves only while the finger is at or below its down point; upward
                    // drags leave it in place. event.y is measured inside the moving view, so
                    // adding event.y - touchDownY keeps the touch point under the finger. Example:
                    // down at local 100, then 30 px lower gives y = 30; 10 px more gives local 110
                    // and y = 40.
                    if (event.rawY >= touchDownRawY) {
                        contentView.findViewById<ConstraintLayout>(R.id.parentLayout).run {
                            y += (event.y - touchDownY)
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // rawY is screen-based, so distance is the total finger travel no matter how
                    // far the sheet has moved. At density 3, 50 dp is 150 px: a 160 px drag
                    // dismisses, while a 120 px drag snaps back.
                    val distance = event.rawY - touchDownRawY
                    if (distance >= contentView.context.dpToPx(50f)) {
                        //向下滑动的距离50dp 就隐藏
                        dismiss2()
                    } else {
                        //距离不够 弹回原来的位置
                        contentView.findViewById<ConstraintLayout>(R.id.parentLayout).y = 0f
                    }
                }
            }
            true
        }
        // Same drag logic for the close icon, sharing the touch-down fields with the body
        // listener. It moves the parent layout, not the icon itself.
        contentView.findViewById<ImageView>(R.id.iv_close).setOnTouchListener { v, event ->
            RsLog.logDefault("${event.y}")
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownY = event.y
                    touchDownRawY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    if (event.rawY >= touchDownRawY) {
                        contentView.findViewById<ConstraintLayout>(R.id.parentLayout).run {
                            y += (event.y - touchDownY)
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    val distance = event.rawY - touchDownRawY
                    // Unlike the sheet body, the close icon also dismisses when the drag is 0 to
                    // 10 dp, so a plain tap closes it. Values from 10 to 50 dp, and upward
                    // (negative) drags, snap back to y = 0.
                    if (distance >= contentView.context.dpToPx(50f) || (distance in (0f..contentView.context.dpToPx(10f)))) {
                        //向下滑动的距离50dp 就隐藏
                        dismiss2()
                    } else {
                        //距离不够 弹回原来的位置
                        contentView.findViewById<ConstraintLayout>(R.id.parentLayout).y = 0f
                    }

                }
            }

            true
        }
        contentView.findViewById<TextView>(R.id.btn_share).run {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // The callback is posted on contentView 200 ms later, so it runs after
                    // dismiss2 has already been called on the next line.
                    contentView.postDelayed({
                        onShareSelected?.invoke()
                    }, 200)
                    dismiss2()
                }
            })
        }
        contentView.findViewById<TextView>(R.id.btn_feedback).apply {
            this.visibility = View.VISIBLE
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    contentView.postDelayed({
                        onFeedbackSelected?.invoke()
                    }, 200)
                    dismiss2()
                }
            })
        }
        // Unlike share and feedback, this button calls back at once and leaves the dialog open.
        contentView.findViewById<TextView>(R.id.tv_check_project).apply {
            this.visibility = View.VISIBLE
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    onCheckProjectSelected?.invoke()
                }
            })
        }
        // The holder factory reads projectModel.serverProjectId each time it creates a card, so
        // cards created after a rebind receive the new id.
        firstAdapter = object : RsAdapter(contentView.findViewById(R.id.recyclerView_1),
            IRsHolderFactory { parent, _ -> ProjectFuncCard(parent, projectModel.serverProjectId) }) {}
        contentView.findViewById<RecyclerView>(R.id.recyclerView_1).layoutManager = LinearLayoutManager(contentView.context)
        contentView.findViewById<RecyclerView>(R.id.recyclerView_1).adapter = firstAdapter
        // The adapter gets a copy, so later edits to the backing list reach it only through
        // another setModels call. bindProject at the end of this method refills the lists.
        firstAdapter.setModels(firstDrawerItems.toMutableList())

        secondAdapter = object : RsAdapter(contentView.findViewById(R.id.recyclerView_2),
            IRsHolderFactory { parent, _ -> ProjectFuncCard(parent, projectModel.serverProjectId) }) {}
        contentView.findViewById<RecyclerView>(R.id.recyclerView_2).layoutManager = LinearLayoutManager(contentView.context)
        contentView.findViewById<RecyclerView>(R.id.recyclerView_2).adapter = secondAdapter
        secondAdapter.setModels(secondDrawerItems.toMutableList())

        thirdAdapter = object : RsAdapter(contentView.findViewById(R.id.recyclerView_3),
            IRsHolderFactory { parent, _ -> ProjectFuncCard(parent, projectModel.serverProjectId) }) {}
        contentView.findViewById<RecyclerView>(R.id.recyclerView_3).layoutManager = LinearLayoutManager(contentView.context)
        contentView.findViewById<RecyclerView>(R.id.recyclerView_3).adapter = thirdAdapter
        thirdAdapter.setModels(thirdDrawerItems.toMutableList())


        // One listener serves all three lists and routes on the row's type. Kotlin tests branches
        // top to bottom, so a ProjectItemType value equal to an earlier literal is handled by that
        // literal's branch. Types 2 to 7 and ProjectGenerateVR call back and then dismiss. 9,
        // ProjectBind, ProjectExtendActive and 100 dismiss first and then call back. Types 1 and 8
        // keep the dialog open, and unknown types do nothing.
        val onItemViewClick = RsAdapter.OnItemViewClickedListener { view, model, _, _ ->
            if (model is ProjectFuncModel) {
                when (model.type) {
                    1 -> {
                        when (view.id) {
                            com.lansaren.dimensionplus.R.id.img_question -> onType1Selected?.invoke()
                            // Requests the opposite of projectModel.isActive, not the opposite of
                            // the row's switch field.
                            com.lansaren.dimensionplus.R.id.switch_active_space -> onSwitchChanged?.invoke(projectModel.isActive.not())
                            else -> {
                            }
                        }
                    }
                    2 -> {
                        onUrlSelected?.invoke(model.url)
                        dismiss2()
                    }
                    3 -> {
                        onType3Selected?.invoke()
                        dismiss2()
                    }
                    4 -> { //工程详情
                        onDetailSelected?.invoke(model.url)
                        dismiss2()
                    }
                    5 -> {
                        onType5Selected?.invoke()
                        dismiss2()
                    }
                    6 -> { // 编辑工程信息
                        onType6Selected?.invoke()
                        dismiss2()
                    }
                    7 -> { //取消上传
                        onCancelUploadSelected?.invoke()
                        dismiss2()
                    }
                    8 -> { //分享
                        when (view.id) {
                            R.id.switch_active_space -> {
                                // Without a usable network it shows a toast and returns before any
                                // loading dialog opens.
                                if (!NetWorkUtil.isNetworkConnected(contentView.context) || NetWorkUtil.isNetworkRestricted(contentView.context)) {
                                    ToastUtil.showShortMessage(contentView.context.getString(R.string.rs_text_no_net))
                                    return@OnItemViewClickedListener
                                }
                                // The current flag comes from projectModel.linkInfo, while the
                                // request uses the row's customId and link code. 1 - flag turns 0
                                // into 1 and 1 into 0. A missing linkInfo counts as 0, so the
                                // request then asks for 1.
                                val needPwdEnable = projectModel.linkInfo?.need_password ?: 0
                                val loading = LoadingDialog.Builder(contentView.context).build()
                                loading.show()
                                // The loading dialog closes on every response. Only a non-null
                                // result updates the rows, using the enable and password values it
                                // carries.
                                ShareHelper.switchSharePassword(model.customId, model.linkInfo?.link_code ?: "", 1 - needPwdEnable) { password ->
                                    loading.dismiss()
                                    password?.apply { applyLinkPassword(this.enable, this.password) }
                                }
                            }
                            // Opens a password dialog and sends a submitted password with the
                            // row's customId and link code. On success the rows are marked
                            // protected (flag 1) with the returned password; otherwise a failure
                            // toast is shown.
                            com.lansaren.android.capture.R.id.tv_password -> UpdateSharePasswordDialog(contentView.context)
                                .setPasswordCallback { pwd ->
                                    val loading = LoadingDialog.Builder(contentView.context).build()
                                    loading.show()
                                    ShareHelper.updateSharePassword(model.customId, model.linkInfo?.link_code ?: "", pwd) {
                                        loading.dismiss()
                                        it?.apply {
                                            ToastUtil.showShortMessage(contentView.context.getString(R.string.rs_text_update_password_success))
                                            applyLinkPassword(1, it.password)
                                        } ?: ToastUtil.showShortMessage(contentView.context.getString(R.string.rs_text_update_share_password_fail))
                                    }
                                }
                                .show2()
                        }
                    }
                    9 -> {
                        dismiss2()
                        onType9Selected?.invoke(model.url)
                    }
                    ProjectItemType.ProjectGenerateVR.value -> {
                        onGenerateVrSelected?.invoke()
                        dismiss2()
                    }
                    ProjectItemType.ProjectBind.value -> {
                        dismiss2()
                        onBindSelected?.invoke(model.url)
                    }
                    ProjectItemType.ProjectExtendActive.value -> {
                        dismiss2()
                        onExtendActiveSelected?.invoke()
                    }
                    100 -> {
                        dismiss2()
                        onType100Selected?.invoke()
                    }
                    else -> {
                    }
                }
            }
        }

        firstAdapter.setItemViewClickedListener(onItemViewClick)
        secondAdapter.setItemViewClickedListener(onItemViewClick)
        thirdAdapter.setItemViewClickedListener(onItemViewClick)

        // Runs last so the adapters and click router exist before the lists are filled and
        // republished.
        bindProject(projectModel)
    }

    /**
     * Resets and refills the three lists for a model. A project with an offline upload record gets
     * fixed rows; otherwise its status decides. DEFAULT_STATUS, SHOOTING and any other status use
     * the model's drawer when present and the PermissionManager payload when it is null. UPLOADING
     * and UPLOADING_FAIL always use the payload and add a cancel-upload row (type 7) to the first
     * list.
     */
    fun bindProject(model: ProjectModel) {
        this.projectModel = model
        firstDrawerItems.clear()
        secondDrawerItems.clear()
        thirdDrawerItems.clear()
        // Hidden on every bind; nothing in this class makes the share button visible again.
        contentView?.findViewById<TextView>(R.id.btn_share)?.visibility = View.GONE
        contentView?.findViewById<TextView>(R.id.tv_title)?.text = model.projectName

        contentView?.findViewById<TextView>(R.id.tv_title)?.run {
            // five clicks on the title within three seconds
            setOnClickListener(object : View.OnClickListener {
                // Keeps the last five click times, oldest first. Each click shifts them left and
                // appends uptimeMillis, and unlock fires when newest minus oldest is under 3000
                // ms. Example: clicks at 10000, 10500, 11000, 11500 and 12000 give 2000, so the
                // dialog dismisses and onSettingsUnlocked runs. Zeroing the array then demands
                // five fresh clicks, and each rebind installs a listener with an empty history.
                private val ls: LongArray = LongArray(5)
                override fun onClick(v: View?) {
                    System.arraycopy(ls, 1, ls, 0, ls.size - 1)
                    ls[ls.size - 1] = SystemClock.uptimeMillis()
                    if (ls[ls.size - 1] - ls[0] < 3 * 1000) {
                        for (i in ls.indices) ls[i] = 0
                        dismiss2()
                        onSettingsUnlocked?.invoke()
                    }
                }
            })
        }

        // A pending offline upload gets a fixed set. The first list holds the type 10 row and,
        // unless the device type is POINCARE, cancel upload (type 7). The third list holds detail
        // (type 4) and rename (type 6), and the second list stays empty.
        if (ProjectUploadRecorder.hasOffLineRecord(model.projectId)) {
            val generateVrData = ProjectFuncModel().apply {
                type = 10
                title = context.getString(R.string.generateVr)
                enable = true
            }
            firstDrawerItems.add(generateVrData)
            ProjectFuncModel().apply {
                type = 4
                title = context.getString(R.string.rs_text_project_detail)
                enable = true
            }.also {
                thirdDrawerItems.add(it)
            }
            ProjectFuncModel().apply {
                type = 6
                title = context.getString(R.string.rs_text_project_rename)
                enable = true
            }.also {
                thirdDrawerItems.add(it)
            }
            if (model.device_type != DeviceType.POINCARE.value) {
                ProjectFuncModel().apply {
                    type = 7
                    title = context.getString(R.string.rs_text_project_cancel_upload)
                    enable = true
                }.also {
                    firstDrawerItems.add(it)
                }
            }
            // None of these fixed rows is type 1 or 8, so this call mainly republishes the lists
            // to the adapters.
            refreshActiveState(model.isActive)
        } else {
            when (model.status) {
                ProjectStatus.DEFAULT_STATUS, ProjectStatus.SHOOTING -> {
                    if (model.drawer == null) {
                        addLocalConfigDrawer(model)
                    } else {
                        addDrawerFromModel(model)
                    }
                }
                // addLocalConfigDrawer appends its rows inside postWrapped, while this type 7 row
                // is added directly. Their order in the first list therefore depends on when
                // postWrapped runs its block.
                ProjectStatus.UPLOADING -> {
                    addLocalConfigDrawer(model)
                    ProjectFuncModel().apply {
                        type = 7
                        title = context.getString(R.string.rs_text_project_cancel_upload)
                        enable = true
                    }.also {
                        firstDrawerItems.add(it)
                    }
                    refreshActiveState(model.isActive)

                }
                // Here type 7 is added before the payload rows. The lists reach the adapters only
                // through the refreshActiveState call inside addLocalConfigDrawer, so if that cast
                // fails, the adapters keep whatever they showed before.
                ProjectStatus.UPLOADING_FAIL -> {
                    ProjectFuncModel().apply {
                        type = 7
                        title = context.getString(R.string.rs_text_project_cancel_upload)
                        enable = true
                    }.also {
                        firstDrawerItems.add(it)
                    }
                    addLocalConfigDrawer(model)
                }
                else -> {
                    if (model.drawer == null) {
                        addLocalConfigDrawer(model)
                    } else {
                        addDrawerFromModel(model)
                    }
                }
            }
        }
    }

    /**
     * Copies the enabled items of inner lists 0, 1 and 2 of a PermissionManager payload into the
     * matching lists. The cast is unchecked. A null or non-list payload, or elements that are not
     * ProjectFuncModel, throw inside the try; the error is logged and refreshActiveState is not
     * called. Missing inner lists are skipped, and any past index 2 are ignored.
     */
    private fun addLocalConfigDrawer(model: ProjectModel) {
        val deferred = PermissionManager
                .checkPermissionFor("lansaren.permission.LOCAL_PROJECT_DRAWER", DeviceType.PAN)
        postWrapped {
            try {
                val localConfigDrawerModels = deferred.payload as List<List<ProjectFuncModel>>
                localConfigDrawerModels.getOrNull(0)?.forEach {
                    if (it.enable) {
                        firstDrawerItems.add(it)
                    }
                }
                localConfigDrawerModels.getOrNull(1)?.forEach {
                    if (it.enable) {
                        secondDrawerItems.add(it)
                    }
                }
                localConfigDrawerModels.getOrNull(2)?.forEach {
                    if (it.enable) {
                        thirdDrawerItems.add(it)
                    }
                }
                refreshActiveState(model.isActive)
            } catch (e: Exception) {
                RsLog.logDefault("addLocalConfigDrawer e = ${e.message}")
            }
        }
    }

    /**
     * Same mapping as addLocalConfigDrawer, but read from model.drawer and run without
     * postWrapped. A null drawer adds nothing, and refreshActiveState still runs.
     */
    private fun addDrawerFromModel(model: ProjectModel) {
        model.drawer?.getOrNull(0)?.forEach {
            if (it.enable) {
                firstDrawerItems.add(it)
            }
        }
        model.drawer?.getOrNull(1)?.forEach {
            if (it.enable) {
                secondDrawerItems.add(it)
            }
        }
        model.drawer?.getOrNull(2)?.forEach {
            if (it.enable) {
                thirdDrawerItems.add(it)
            }
        }
        refreshActiveState(model.isActive)
    }

    /**
     * After the base teardown the dismiss callback runs. Then the download result for this server
     * project is removed if it has finished, either succeeded or failed; other states are kept. An
     * empty serverProjectId skips the lookup.
     */
    override fun onDestroyed() {
        super.onDestroyed()
        onDismissed?.invoke()
        if (projectModel.serverProjectId.isNotEmpty()) {
            val downloadResult: ProjectDownloadResult? = ProjectDownloadManager.getDownloadResult(projectModel.serverProjectId).value
            downloadResult?.downloadStatus?.run {
                if (this == DownloadStatus.DOWNLOADSUCCESS || this == DownloadStatus.DOWNLOADFAIL) {
                    ProjectDownloadManager.removeDownloadResult(projectModel.serverProjectId)
                }
            }
        }
    }


}

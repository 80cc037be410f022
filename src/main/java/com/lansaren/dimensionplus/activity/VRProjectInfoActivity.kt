/*
 * Shows the detail page for one VR project, picked from the ProjectModel passed in the intent
 * under "data". onCreate locks the screen to portrait, builds the three-tab pager, then fills the
 * header from one of two sources. A project with an empty serverProjectId is shown from local
 * data. Any other project is fetched through DataRepository, and fillProjectInfo writes the header
 * and feeds the log, device and artifact lists to VRProjectInfoVModel.
 */
package com.lansaren.dimensionplus.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.spToPx
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.adapter.RsViewPagerFragAdapter
import com.lansaren.dimensionplus.fragments.VRInfoArtifactFrag
import com.lansaren.dimensionplus.fragments.VRInfoDeviceFrag
import com.lansaren.dimensionplus.fragments.VRInfoLogFrag
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.model.VRProjectInfoArtifactModel
import com.lansaren.dimensionplus.model.VRProjectInfoDeviceModel
import com.lansaren.dimensionplus.model.VRProjectInfoLogModel
import com.lansaren.dimensionplus.model.VRProjectInfoModel
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.utils.ShareLogUtils
import com.lansaren.dimensionplus.utils.Tools
import com.lansaren.dimensionplus.vmodel.VRProjectInfoVModel
import com.view.text.config.Align
import com.view.text.config.TagConfig
import com.view.text.config.Type
import kotlinx.android.synthetic.main.activity_vrproject_info.*
import java.text.SimpleDateFormat
import java.util.Date

class VRProjectInfoActivity : BaseRsActivity() {

    /**
     * Holds the pager fragments in tab order: log, device, artifact. This order must match
     * tabTitleResIds, because the tab mediator looks up each title by the same position.
     */
    val fragments = mutableListOf<Fragment>()
    val tabTitleResIds = arrayOf(
        R.string.operate_log,
        R.string.capture_device,
        R.string.vr_product,
    )
    val secondaryTitleResIds = arrayOf(
        R.string.capture_device,
        R.string.vr_product,
    )
    /**
     * The three item lists are built here and then handed to the view model setters. They are only
     * appended to, so each fill adds to whatever entries came before.
     */
    val logItems = arrayListOf<VRProjectInfoLogModel>()
    val deviceItems = arrayListOf<VRProjectInfoDeviceModel>()
    val artifactItems = arrayListOf<VRProjectInfoArtifactModel>()


    override fun getLayoutId(): Int {
        return R.layout.activity_vrproject_info
    }

    /**
     * The view model is created on first access and is scoped to this activity.
     */
    private val viewModel by viewModels<VRProjectInfoVModel>()

    /**
     * Creates the three fragments and attaches the adapter before TabLayoutMediator.attach(), so
     * the mediator finds a ready adapter. Position 1, for example, gets the
     * R.string.capture_device title.
     */
    private fun setupViewPager() {
        fragments.add(VRInfoLogFrag())
        fragments.add(VRInfoDeviceFrag())
        fragments.add(VRInfoArtifactFrag())

        viewPager.adapter = RsViewPagerFragAdapter(
            supportFragmentManager,
            lifecycle, fragments
        )

        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = resources.getString(tabTitleResIds[position])
        }.attach()
    }

    /**
     * Asks for the project detail by server id and resource code. Inside postWrapped, a response
     * whose error is null is treated as success, and its data is assumed non-null. Any other
     * response only shows its message as a toast.
     */
    private fun fetchProjectInfo(serverProjectId: String, code: String) {
        DataRepository
            .request(
                DataRepository.apiService.getVRProjectDetail(serverProjectId, code)
            ) { data ->
                postWrapped {
                    if (data.error == null) {
                        fillProjectInfo(data.data!!)
                    } else {
                        ToastUtil.showShortMessage(data.message)
                    }
                }
            }
    }

    /**
     * Each of the three sections is filled only when its source field is non-null. Log and
     * artifact entries are copied field by field into local models, while device entries replace a
     * null label or value with an empty string.
     */
    private fun fillProjectInfo(data: VRProjectInfoModel) {
        data.customInfo?.let {
            VRProjectInfoActivity@ this.tv_title.text = it.name
            VRProjectInfoActivity@ this.tv_id_content.text = it.projectId
            VRProjectInfoActivity@ this.tv_copy.visibility =
                if (it.projectId.isNullOrEmpty()) View.GONE else View.VISIBLE
            VRProjectInfoActivity@ this.tv_time_content.text = it.createTime
            // The area cell needs both parts. With "A" and "B" it reads "A / B", but if either is
            // null or empty it reads "-".
            if (it.areaText.isNullOrEmpty() || it.observerCountText.isNullOrEmpty()) {
                VRProjectInfoActivity@ this.tv_area_content.text = "-"
            } else {
                VRProjectInfoActivity@ this.tv_area_content.text =
                    "${it.areaText} / ${it.observerCountText}"
            }
            VRProjectInfoActivity@ this.tv_user_name.text = it.userName
            // When phoneOrEmail is null the text is set to null and shows nothing; otherwise it
            // goes through Tools.maskPhone.
            VRProjectInfoActivity@ this.tv_user_email.text = it.phoneOrEmail?.let {
                Tools.maskPhone(it)
            }


            val tagConfig = TagConfig(Type.TEXT)
            tagConfig.text = it.statusText ?: "" // 标签文字
            tagConfig.textSize = spToPx(11).toFloat() // 标签字号
            tagConfig.align = Align.BASELINE // BASELINE:基于基础线等高; CENTER:居于原文字中心等高
            tagConfig.textColor = Color.parseColor("#336DFF") // text color
            tagConfig.strokeColor = Color.parseColor("#336DFF") // tag color
            tagConfig.strokeWidth = dpToPxInt(1) // border width
            // The tag is placed at the end of the title, so this must run after the title text is
            // set above. A title "Room" gives position 4.
            tagConfig.position = VRProjectInfoActivity@ this.tv_title.text.toString().length  // 移位
            tagConfig.leftPadding = dpToPxInt(5) // padding左右
            tagConfig.topPadding = dpToPxInt(1) // padding上下
            tagConfig.radius = dpToPxInt(1).toFloat()  // 圆角
            tagConfig.backgroundColor = Color.parseColor("#243D6EFF") // tag底色
            tagConfig.gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM // 渐变底色方向
            VRProjectInfoActivity@ this.tv_title.addTag(tagConfig)
        }

        data.operationLog?.let {
            for (model in it) {
                logItems.add(
                    VRProjectInfoLogModel(
                        model.eventId,
                        model.eventText,
                        model.textColor,
                        model.triggerTime,
                    )
                )
            }
        }
        viewModel.setLogs(logItems)

        // When the server sends no capture-device rows, the list falls back to two rows: the
        // device's OS level and an app version string. This matches what the local-project branch
        // of onCreate shows.
        if (data.shootLists != null && data.shootLists!!.isNotEmpty()) {
            for (model in data.shootLists!!) {
                deviceItems.add(
                    VRProjectInfoDeviceModel(
                        model.label ?: "",
                        model.value ?: "",
                    )
                )
            }
        } else {
            deviceItems.add(
                VRProjectInfoDeviceModel(
                    resources.getString(R.string.phone_os),
                    "Android ${Build.VERSION.SDK_INT}"
                )
            )
            deviceItems.add(
                VRProjectInfoDeviceModel(
                    resources.getString(R.string.app_version),
                    "3.54.2",
                )
            )
        }
        viewModel.setDevices(deviceItems)

        data.productLists?.let {
            for (model in it) {
                artifactItems.add(
                    VRProjectInfoArtifactModel(
                        model.label ?: "",
                        model.value ?: "",
                    )
                )
            }
        }
        viewModel.setArtifacts(artifactItems)
    }


    /**
     * setupViewPager runs before any data arrives, so the fragments exist before the view model
     * receives lists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setupViewPager()

        // The cast fails if the intent has no ProjectModel under "data".
        val model = intent.getSerializableExtra("data") as ProjectModel


        RsLog.logDefault("serverID: ${model.serverProjectId} resourceCode: ${model.resourceCode}")

        // An empty server id marks a project that exists only on the device. No request is made,
        // so only the device list is set. The log and artifact lists stay as they are.
        if (model.serverProjectId == "") {
            // The user name and masked phone come from the current account model. When that model
            // has no value, both fields keep their layout text.
            AccountVModel.userModel.value?.let {
                VRProjectInfoActivity@ this.tv_user_name.text = it.name
                VRProjectInfoActivity@ this.tv_user_email.text = it.phone?.let { phone ->
                    Tools.maskPhone(phone)
                }
            }
            VRProjectInfoActivity@ this.tv_title.text = model.projectName
            VRProjectInfoActivity@ this.tv_id_content.text =
                resources.getString(R.string.local_project)
            // createTime is read as epoch milliseconds through toLong(). It is formatted with the
            // device's default locale and time zone.
            VRProjectInfoActivity@ this.tv_time_content.text =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                    Date(
                        model.createTime.toLong()
                    )
                ).toString()
            VRProjectInfoActivity@ this.tv_area_content.text =
                "-"

            deviceItems.add(
                VRProjectInfoDeviceModel(
                    resources.getString(R.string.phone_os),
                    "Android ${Build.VERSION.SDK_INT}"
                )
            )
            deviceItems.add(
                VRProjectInfoDeviceModel(
                    resources.getString(R.string.app_version),
                    "3.54.2",
                )
            )
            viewModel.setDevices(deviceItems)
        } else {
            fetchProjectInfo(model.serverProjectId, model.resourceCode)
        }
        // Copies whatever the ID field shows. For a local project that is the
        // R.string.local_project text, not an ID.
        VRProjectInfoActivity@ this.tv_copy.setOnClickListener {
            val cmb: ClipboardManager =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData: ClipData =
                ClipData.newPlainText("Label", VRProjectInfoActivity@ this.tv_id_content.text.toString())
            cmb.setPrimaryClip(mClipData)
            ToastUtil.showShortMessage(it.context.getString(R.string.copy_success))
        }
        // The customer service row is forced visible here. Its click passes the project's offline
        // id to ShareLogUtils.shareLogToQiyu.
        val clCustomService: LinearLayout? =
            VRProjectInfoActivity@ this.findViewById(R.id.cl_custom_service)
        clCustomService?.visibility = View.VISIBLE
        clCustomService!!.setOnClickListener {
            ShareLogUtils.shareLogToQiyu(this, projectId = model.projectOfflineId)
        }
        // The back icon goes through onBackPressed(), so it behaves the same as the system back
        // action.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            onBackPressed()
        }
    }
}

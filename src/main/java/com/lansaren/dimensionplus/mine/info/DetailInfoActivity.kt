/*
 * Shows the signed-in user's profile screen and lets the user change their avatar. On create, the
 * screen fills the avatar, name and introduction from UserCenter and refreshes them again whenever
 * AccountVModel's userModel emits. It builds a list of account rows from permission checks, then
 * wires the click handlers. An avatar change runs this way: avatar click, then AvatarChangeDialog,
 * then PermissionDialog, then ImageSelector started with imageRequestCode. onActivityResult
 * uploads the chosen file, and applyAvatarChange sends the rebuilt URL to the gateway, updates
 * UserCenter and posts UserInfoChangeEvent. initViews must run before initOnClick, because
 * initOnClick attaches listeners to the view fields that initViews fills.
 */
package com.lansaren.dimensionplus.mine.info

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.donkingliang.imageselector.utils.ImageSelector
import com.lansaren.android.dpToPxInt
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.model.PermissionModel
import com.lansaren.android.network.adapter.CallbackAdapter
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.PermissionDialog
import com.lansaren.dimensionplus.Debug
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.event.UserInfoChangeEvent
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.model.AvatarDataModel
import com.lansaren.dimensionplus.model.UserModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.ui.DialogHandler
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.ClipboardUtils
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.Tools
import com.lansaren.dimensionplus.utils.VisibleUtils
import com.lansaren.dimensionplus.widget.CardShowDialog
import com.ellario.android.viewmodel.ProjectUploadVModel
import com.calroto.android.permission.RsPermission
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * Holds no state beyond the four view fields, the list adapter and the row-click timestamp; all
 * data comes from UserCenter, AccountVModel and the upload and gateway calls.
 */
class DetailInfoActivity : BaseActivity() {

    /**
     * Both the camera and the gallery ImageSelector starts use this code, so both kinds of result
     * arrive at the same branch in onActivityResult.
     */
    private val imageRequestCode = 100
    /**
     * These view fields stay null until initViews runs. refreshUserInfo and initOnClick reach them
     * only through safe calls, so using them earlier silently does nothing.
     */
    var avatarView: ImageView? = null
    var editIcon: ImageView? = null
    var nameView: TextView? = null
    var introView: TextView? = null

    /**
     * This throttle guards only the list-row click handler; the avatar, name and introduction
     * views use SafeClickListener instead.
     */
    private val clickIntervalMs = 1000            // 最小点击间隔 1 秒
    /**
     * Because this starts at 0, the first row click always passes the interval check.
     */
    private var lastClickTime = 0L                // 上次点击时间

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_detail_info)

        // Forcing the card area visible makes it reachable; initOnClick opens CardShowDialog when
        // it is tapped.
        findViewById<ConstraintLayout>(R.id.cl_show_card).visibility = View.VISIBLE

        // The order matters: if initOnClick ran first, avatarView, nameView and introView would
        // still be null and their listeners would be skipped without error.
        initViews()
        initRecyclerView()
        initOnClick()

    }

    /**
     * Assigned in initRecyclerView before setModels and the click listener use it; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var rsAdapter: RsAdapter

    private fun initRecyclerView() {
            // 初始化 RecyclerView
            findViewById<RecyclerView>(R.id.recyclerView_2).apply {
                // The function reference makes every row a UserInfoCard, since
                // createUserInfoHolder ignores viewType.
                rsAdapter = RsAdapter(this, ::createUserInfoHolder)
                setAdapter(rsAdapter)
                layoutManager = LinearLayoutManager(this@DetailInfoActivity)
            }

            // 动态构建列表
            val dynamicList = mutableListOf<UserInfoModel>()

        // Only the gained flag of the gateway check is used. Together with the tag check, it
        // decides whether the three account rows appear.
        val isPermitted =
            PermissionManager.instance.checkGatewayPermission("root:lansaren_vr_root:ui:vr_app:mine:user_center:account")
                .gained

            // The three rows need the tag to be visible, the permission to be gained and a
            // non-null user. If any of these fails, none of them are added, but the binding row
            // below can still appear.
            if (!VisibleUtils.isTagHidden("userInfo") && isPermitted) {
                UserCenter.getInstance().getUserModel()?.let { user ->
                    dynamicList += UserInfoModel(
                        title = R.string.rs_account,
                        description = Tools.maskPhone(user.phone)
                    )
                    // The ID rows are marked not editable and copyable; clicking one copies its
                    // description instead of opening a screen.
                    dynamicList += UserInfoModel(
                        title = R.string.rs_user_id,
                        description = user.userCode,
                        editable = false,
                        isCopy = true
                    )
                    dynamicList += UserInfoModel(
                        title = R.string.rs_identity_id,
                        description = user.identity,
                        editable = false,
                        isCopy = true
                    )
                }
            }

            // 符合条件才追加
            val userModel = UserCenter.getInstance().getUserModel()
            // A null URL and an empty URL are treated alike, so the binding row shows only when
            // new_bind_url has text. Its description is left empty.
            if((userModel?.new_bind_url?:"").isNotEmpty()){
                dynamicList += UserInfoModel(
                    title = R.string.account_role,
                    description = ""
                )
            }

        // The list can be empty, for example with no permission and no bind URL; then no rows and
        // no dividers are drawn.
        rsAdapter.setModels(dynamicList)
            rsAdapter.setItemClickedListener { pos, _ ->
                val now = System.currentTimeMillis()
                // Ignored clicks do not move lastClickTime, so the window counts from the last
                // handled click. Example: a click handled at 5000 ms; a click at 5600 gives 600 <
                // 1000 and is dropped; a click at 6100 gives 1100 and is handled.
                if (now - lastClickTime >= clickIntervalMs) {
                    // Every model set on rsAdapter must be a UserInfoModel, or this cast throws.
                    val model = rsAdapter.models[pos] as UserInfoModel
                    // Rows are told apart only by their title resource id. A row whose title
                    // matches no branch does nothing but still restarts the interval.
                    when (model.title) {
                        R.string.rs_account -> {
                            // 账号管理
                            val intent = Intent(this@DetailInfoActivity, AccountManageActivity::class.java)
                            startActivity(intent)
                        }
                        R.string.rs_user_id,
                        R.string.rs_identity_id -> {
                            // 用户ID、身份ID 点击复制
                            ToastUtil.showShortMessage(getString(R.string.copy_success))
                            // The toast is shown before the copy call. The user ID row copies
                            // userCode exactly as stored, while the account row shows the masked
                            // phone.
                            ClipboardUtils.copyText(this@DetailInfoActivity, model.description)
                        }
                        R.string.account_role -> {
                            // The URL is read from UserCenter again at click time rather than
                            // captured when the row was built, so it reflects the current user.
                            // The title is a fixed literal, not a string resource.
                            WebViewActivity.startWebViewActivity(
                                this@DetailInfoActivity,
                                UserCenter.getInstance().getUserModel()?.new_bind_url,
                                "账号绑定",
                                false
                            )
                        }
                    }
                    // The timestamp is taken after the action has run, so time spent starting an
                    // activity is not counted against the next click.
                    lastClickTime = System.currentTimeMillis()
                }
            }

        // 分隔线 Drawable
        val dividerDrawable = ColorDrawable(Color.parseColor("#EEEEEE"))

        // 添加 ItemDecoration
        findViewById<RecyclerView>(R.id.recyclerView_2).addItemDecoration(object : RecyclerView.ItemDecoration() {
            // onDraw paints beneath the item views. No getItemOffsets override exists, so no extra
            // space is reserved for the line.
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val left = parent.paddingLeft
                val right = parent.width - parent.paddingRight

                val childCount = parent.childCount
                // Only attached children are visited, and the last one is skipped. With zero or
                // one child the loop body never runs.
                for (i in 0 until childCount - 1) { // 排除最后一条分隔线
                    val child = parent.getChildAt(i)
                    val params = child.layoutParams as RecyclerView.LayoutParams

                    // The line starts just under the child plus its bottom margin. Example:
                    // child.bottom 120, margin 0 and density 3 give 1 dp = 3 px, so the bounds
                    // span 120 to 123.
                    val top = child.bottom + params.bottomMargin
                    val bottom = top + dpToPxInt(1) // 分隔线高度（1dp）
                    // One drawable is reused for every row by resetting its bounds before each
                    // draw.
                    dividerDrawable.setBounds(left, top, right, bottom)
                    dividerDrawable.draw(c)
                }
            }
        })
    }

    /**
     * viewType is ignored, so the list supports a single row layout.
     */
    private fun createUserInfoHolder(parent: ViewGroup, viewType: Int): RsHolder<*> =
    UserInfoCard(parent)

    fun initViews() {
        avatarView = findViewById(R.id.iv_avatar)
        editIcon = findViewById(R.id.iv_edit)
        nameView = findViewById(R.id.tv_user_name)
        introView = findViewById(R.id.tv_user_introduction)

        // The cached user fills the views at once when present. The observer below covers later
        // changes and may repeat the same data when it first delivers.
        var user = UserCenter.getInstance().userModel
        user?.let {
            refreshUserInfo(user)
        }

        // The observer is tied to this activity's lifecycle, so updates stop when the activity is
        // destroyed. refreshUserInfo accepts a null model.
        AccountVModel.instance.userModel.observe(this) { model ->
            refreshUserInfo(model)
        }
    }

    /**
     * With a null user the name and introduction are cleared, and Glide gets a null model, so the
     * avatar falls back to what RequestOptions configures.
     */
    private fun refreshUserInfo(it: UserModel?) {
        // 头像
        avatarView?.let { avatar ->
            Glide.with(avatar)
                .load(it?.avatarUrl)
                .apply(
                    RequestOptions().placeholder(R.drawable.ic_avatar)
                )
                .into(avatar)
        }
        // The AVATAR_EDIT permission is checked again on every refresh. INVISIBLE keeps the icon's
        // layout space, and the avatar click handler checks the same permission.
        if (PermissionManager.instance.checkPermission("lansaren.permission.AVATAR_EDIT")
                .isGranted()
        ) {
            editIcon?.visibility = View.VISIBLE
        } else {
            editIcon?.visibility = View.INVISIBLE
        }
        // 昵称
        nameView?.text = it?.name

        introView?.text = it?.introduction
    }

    /**
     * 接口：拍照系统结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs first so the base activity still sees every result.
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and the presence of data are checked; resultCode is not examined.
        if (requestCode == imageRequestCode && null != data) {
            // These extras are read by their keys: the list of selected paths and whether the
            // image came from the camera.
            val images = data.getStringArrayListExtra("select_result")
            val isCamera = data.getBooleanExtra("is_camera_image", false)
            // A null list or a null first entry skips the upload. Only the first path is used,
            // matching setSingle(true) in both selectors.
            if (images?.get(0) != null) {
                // The loading dialog is keyed by the token "avatarChange". Both the upload failure
                // callback and applyAvatarChange's result dismiss it by that token.
                DialogHandler.showLoadingDialog(this, "avatarChange")
                val localPath = images[0]
                // If no user is cached, empty strings are passed for both IDs.
                val project_id = UserCenter.getInstance().userModel?.user_id ?: ""
                val userId = UserCenter.getInstance().userModel?.identity ?: ""
                // The success lambda receives the uploaded location as it. Only the path of that
                // location is kept, and it is re-hosted on a CDN domain chosen first by debug
                // build and then by region.
                ProjectUploadVModel.getInstance().uploadUserAvatar(localPath, project_id, userId, {
                    // 按环境选择 CDN 域名
                    val domain_url = if (Debug.isDebugBuild()) "https://cdn-staging.example"
                    else if (NetWorkAddressConfig.getRegion() == "ali") "https://cdn-one.example"
                    else "https://cdn-two.example"

                    val p = Uri.parse(it).path?:""
                    var route = if (p.startsWith("/")) {
                        domain_url + p
                    } else {
                        "$domain_url/$p"
                    }
                    // isCamera travels on as from6 and is used only for the save report.
                    applyAvatarChange(route,localPath,isCamera)
                }, {
                    // On upload failure the gateway is never called; the dialog closes and a
                    // failure toast is shown.
                    DialogHandler.dismissByToken("avatarChange")
                    ToastUtil.showDialogToast(resources.getString(R.string.modify_failed))
                })
            }
        }
    }

    /**
     * A new Retrofit instance is built for the currently active gateway host on each call, and
     * only avatar_url is sent.
     */
    private fun applyAvatarChange(avatarUrl: String, localImgUrl: String, from6: Boolean) {
        val gatewayHost = NetWorkAddressConfig.getActiveGatewayHost()
        val retrofitManager = RetrofitManager.createDefaultRetrofit(gatewayHost)
        val paramsMap: MutableMap<String, String> = mutableMapOf()
        paramsMap["avatar_url"] = avatarUrl
        retrofitManager.create(ApiService::class.java).modifyUserInfo(paramsMap).enqueue(
            object : CallbackAdapter<BaseResultModel<AvatarDataModel>>() {
                override fun onResult(
                    t: BaseResultModel<AvatarDataModel>?,
                    response: Response<BaseResultModel<AvatarDataModel>>?,
                    throwable: Throwable?
                ) {
                    // super runs first; the dialog is then dismissed on every outcome, including a
                    // transport failure where t is null.
                    super.onResult(t, response, throwable)
                    DialogHandler.dismissByToken("avatarChange")
                    // Only a parsed body with code 0 counts as success; a null body, a thrown
                    // error or any other code shows the failure toast.
                    if (t != null && t.code == 0) {
                        // 上报
                        DigHelper.getInstance().reportAvatarSave(from6)
                        // The toast text comes from the server's status field.
                        ToastUtil.showShortToast(t.status)
                        val userModel = UserCenter.getInstance().userModel
                        // UserCenter stores the remote CDN URL while the view below loads the
                        // local file, so the new picture shows at once without a download.
                        userModel?.avatarUrl = avatarUrl
                        UserCenter.getInstance().update(userModel)

                        // Other screens can listen for this event to reload the user's details.
                        EventBus.getDefault().post(UserInfoChangeEvent())
                        avatarView?.let { avatar ->
                            Glide.with(avatar)
                                .load(localImgUrl)
                                .apply(
                                    RequestOptions().placeholder(R.drawable.ic_avatar)
                                )
                                .into(avatar)
                        }
                    } else {
                        ToastUtil.showDialogToast(resources.getString(R.string.modify_failed))
                    }
                }

            })
    }

    fun initOnClick() {
        // The card dialog is built fresh on each tap.
        findViewById<ConstraintLayout>(R.id.cl_show_card).setOnClickListener {
            //  弹出名片
            CardShowDialog(this).show()
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // The back icon follows the same path as the system back button.
            onBackPressed()
        }


        avatarView?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Without AVATAR_EDIT a tap does nothing, which matches the hidden edit icon.
                if (PermissionManager.instance.checkPermission("lansaren.permission.AVATAR_EDIT")
                        .isGranted()
                ) {
                    DigHelper.getInstance().reportAvatarEditClick()
                    // Devices up to API 33 take the first branch, newer ones the second. The
                    // branches differ in which media permissions they request.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                        // <= Android 13
                        AvatarChangeDialog(this@DetailInfoActivity).setOpenCameraCallback {
                            // The gained flag is read from RsPermission at tap time, so the dialog
                            // knows which permissions are already granted.
                            val permissionModels =
                                listOf(
                                    PermissionModel(
                                        android.Manifest.permission.CAMERA,
                                        R.drawable.rs_icon_permission_camera,
                                        getString(R.string.rs_text_permission_open_title_camera),
                                        getString(R.string.rs_text_permission_use_title_camera),
                                        getString(R.string.rs_text_permission_avatar_use_desc),
                                        getString(R.string.rs_text_permission_avatar_denided_title),
                                        gained = RsPermission.instance.getRuntime(this@DetailInfoActivity)
                                            .hasPermissions(android.Manifest.permission.CAMERA)
                                    )
                                )
                            // Once the permissions are gained, the selector opens camera-only,
                            // single image, with a square crop (ratio 1).
                            PermissionDialog(this@DetailInfoActivity).addPermissions(permissionModels)
                                .setTitle(getString(R.string.rs_text_avatar_shoot))
                                .setDesc(getString(R.string.rs_text_avatar_shoot_desc))
                                .setGainCallback {
                                    ImageSelector
                                        .builder()
                                        .onlyTakePhoto(true)
                                        .setSingle(true)
                                        .setCrop(true)
                                        .setCropRatio(1F)
                                        .start(this@DetailInfoActivity, imageRequestCode)
                                }.show()
                        }.setImageSelectCallback {
                            // Inside this branch the SDK is at most 33, so READ_MEDIA_IMAGES is
                            // used only on exactly 33 and WRITE_EXTERNAL_STORAGE below it.
                            val permissionModels =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    listOf(
                                        PermissionModel(
                                            android.Manifest.permission.READ_MEDIA_IMAGES,
                                            R.drawable.rs_icon_permission_storage,
                                            getString(R.string.rs_text_permission_open_title_images),
                                            getString(R.string.rs_text_permission_use_title_storage),
                                            getString(R.string.rs_text_permission_avatar_storage_use_desc),
                                            getString(R.string.rs_text_permission_deny_images_avator),
                                            gained = RsPermission.instance.getRuntime(this@DetailInfoActivity)
                                                .hasPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
                                        )
                                    )
                                } else {
                                    listOf(
                                        PermissionModel(
                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            R.drawable.rs_icon_permission_storage,
                                            getString(R.string.rs_text_permission_open_title_storage),
                                            getString(R.string.rs_text_permission_use_title_storage),
                                            getString(R.string.rs_text_permission_avatar_storage_use_desc),
                                            getString(R.string.rs_text_permission_avatar_denied_title),
                                            gained = RsPermission.instance.getRuntime(this@DetailInfoActivity)
                                                .hasPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        )
                                    )
                                }
                            PermissionDialog(this@DetailInfoActivity).addPermissions(permissionModels)
                                .setTitle(getString(R.string.rs_text_avatar_choose))
                                .setDesc(getString(R.string.rs_text_avatar_choose_desc))
                                .setGainCallback {
                                    // The gallery picker hides the camera tile and preview, takes
                                    // one image and crops it square.
                                    ImageSelector
                                        .builder()
                                        .useCamera(false)
                                        .canPreview(false)
                                        .setSingle(true)
                                        .setCrop(true)
                                        .setCropRatio(1F)
                                        .start(this@DetailInfoActivity, imageRequestCode)
                                }.show()
                        }.show()
                    } else {
                        // >= Android 14
                        AvatarChangeDialog(this@DetailInfoActivity).setOpenCameraCallback {
                            // From API 34 the camera flow also requests READ_MEDIA_IMAGES
                            // alongside CAMERA.
                            val permissionModels =
                                listOf(
                                    PermissionModel(
                                        android.Manifest.permission.CAMERA,
                                        R.drawable.rs_icon_permission_camera,
                                        getString(R.string.rs_text_permission_open_title_camera),
                                        getString(R.string.rs_text_permission_use_title_camera),
                                        getString(R.string.rs_text_permission_avatar_use_desc),
                                        getString(R.string.rs_text_permission_avatar_denided_title),
                                        gained = RsPermission.instance.getRuntime(this@DetailInfoActivity)
                                            .hasPermissions(android.Manifest.permission.CAMERA)
                                    ),
                                    PermissionModel(
                                        android.Manifest.permission.READ_MEDIA_IMAGES,
                                        R.drawable.rs_icon_permission_storage,
                                        getString(R.string.rs_text_permission_open_title_images),
                                        getString(R.string.rs_text_permission_use_title_storage),
                                        getString(R.string.rs_text_permission_avatar_storage_use_desc),
                                        getString(R.string.rs_text_permission_deny_images_avator),
                                        gained = RsPermission.instance.getRuntime(this@DetailInfoActivity)
                                            .hasPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
                                    )
                                )
                            PermissionDialog(this@DetailInfoActivity).addPermissions(permissionModels)
                                .setTitle(getString(R.string.rs_text_avatar_shoot))
                                .setDesc(getString(R.string.rs_text_avatar_shoot_desc))
                                .setGainCallback {
                                    ImageSelector
                                        .builder()
                                        .onlyTakePhoto(true)
                                        .setSingle(true)
                                        .setCrop(true)
                                        .setCropRatio(1F)
                                        .start(this@DetailInfoActivity, imageRequestCode)
                                }.show()
                        }.setImageSelectCallback {
                            // On these versions the gallery flow needs only READ_MEDIA_IMAGES.
                            val permissionModels =
                                listOf(
                                    PermissionModel(
                                        android.Manifest.permission.READ_MEDIA_IMAGES,
                                        R.drawable.rs_icon_permission_storage,
                                        getString(R.string.rs_text_permission_open_title_images),
                                        getString(R.string.rs_text_permission_use_title_storage),
                                        getString(R.string.rs_text_permission_avatar_storage_use_desc),
                                        getString(R.string.rs_text_permission_deny_images_avator),
                                        gained = RsPermission.instance.getRuntime(this@DetailInfoActivity)
                                            .hasPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
                                    )
                                )
                            PermissionDialog(this@DetailInfoActivity).addPermissions(permissionModels)
                                .setTitle(getString(R.string.rs_text_avatar_choose))
                                .setDesc(getString(R.string.rs_text_avatar_choose_desc))
                                .setGainCallback {
                                    ImageSelector
                                        .builder()
                                        .useCamera(false)
                                        .canPreview(false)
                                        .setSingle(true)
                                        .setCrop(true)
                                        .setCropRatio(1F)
                                        .start(this@DetailInfoActivity, imageRequestCode)
                                }.show()
                        }.show()
                    }
                }
            }
        })

        nameView?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val intent = Intent(
                    this@DetailInfoActivity,
                    NameOrDescEditActivity::class.java
                )
                // The string resource id sent as "id" tells NameOrDescEditActivity which field it
                // is editing; the introduction view opens the same activity with a different id.
                intent.putExtra("id", R.string.user_name)
                startActivity(intent)
            }
        })

        introView?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val intent = Intent(
                    this@DetailInfoActivity,
                    NameOrDescEditActivity::class.java
                )
                intent.putExtra("id", R.string.user_introduction)
                startActivity(intent)
            }
        })

    }
}

/*
 * Bottom share sheet for a project. show() first fetches share details from the server behind a
 * loading dialog, copies them into fields and into the shared projectModel, builds the horizontal
 * row of share targets and binds listeners, and only then displays the sheet. Tapping a target
 * runs the matching channel action, optionally gated behind a permission and activation check, and
 * closes the sheet. The sheet also manages a share-link password through a toggle and a
 * six-character edit field, both sent to the server with customId and linkCode. Touches that reach
 * the dialog become a click on the root view, which commits a pending password edit first.
 */
package com.lansaren.dimensionplus.share

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.MiniProgramModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.StringUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.dpToPx
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.cards.ShareListCard
import com.lansaren.dimensionplus.model.ActiveResourceModel
import com.lansaren.dimensionplus.model.UserModel
import com.lansaren.dimensionplus.ui.LoadingDialog
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.ClipboardUtils
import com.lansaren.dimensionplus.utils.DigHelper
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import kotlinx.coroutines.launch

/**
 * Default tag order for the row, used by defaultShareTypes when neither typeArray nor the server's
 * share_items supplies tags; open_wechat and open_weibo are absent, so they appear only when a
 * caller or the server names them.
 */
val shareTargets = arrayOf("wechat", "timeline", "weibo", "image", "link", "live")

@SuppressLint("InflateParams")
class SharePopupWindow(
    private val activity: Activity,
    private val projectModel: ProjectModel,
    private val source: String,
    private val typeArray: Array<String>,
    private val from: String = "app",
    private val needPermission: Boolean = false,
    private val forceRefresh: Boolean = false
) :
    Dialog(activity, R.style.ActionSheetDialogStyle) {

    // Convenience constructor with an empty typeArray, so setupView takes its tags from the server
    // or the defaults.
    constructor(activity: Activity, projectModel: ProjectModel, source: String) :
            this(activity, projectModel, source, arrayOf())

    // Root of the inflated sheet; stays null until setupView runs, so the safe calls below do
    // nothing before the details load.
    private var contentView: View? = null
    // Server response stored by show(); its picture url, name, live url and share_items are read
    // later when building the row and sharing.
    var shareDetail: ShareDetailModel? = null
    // Receives the activation result after a permission-gated share, and a success model after
    // each server-confirmed password change.
    var resultCallback: ((ActiveResourceModel) -> Unit)? = null

    // Share url from the server response, used by the timeline and wechat web-page branches;
    // weibo, link and image use projectModel.vrUrl instead.
    var vrUrl: String? = ""
    // customId and linkCode are filled from the server response and identify the link in both
    // password requests.
    var customId: Long = 0
    var linkCode: String = ""



    // Last password confirmed by the server; written back into the edit field whenever an update
    // is rejected, too short or attempted offline.
    var password = ""

    // Mirrors the toggle state; onSwitchPasswordClick requests the opposite value, so it must
    // match what the server last reported.
    var passwordEnabled = false

    // Rows handed to the adapter. setupView only appends to this list and never clears it, so a
    // second setupView on the same instance adds the tags again.
    val shareItems = mutableListOf<ShareItemModel>()

    // Created in setupView; bindEvents and onShareItemClick read it, so they must run only after
    // setupView.
    lateinit var adapter: RsAdapter
    // Builds the sheet from the server response: title group, password card and edit area, then
    // the share row, then bottom-aligned full-width window settings. passwordShow controls the
    // whole password card; needPassword equal to 1 turns the switch on and shows the edit area
    // filled with password, and any other value turns it off and hides the area.
    private fun setupView(
        passwordShow: Boolean,
        needPassword: Int,
        title: String?,
        subTitle: String?
    ) {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val layoutInflater = LayoutInflater.from(activity)
        contentView = layoutInflater.inflate(R.layout.layoyt_popwindow_share, null)
        contentView?.apply {
            setContentView(this)
            if (title.isNullOrEmpty()) {
                val titleGroup = findViewById<Group>(R.id.group_title)
                titleGroup.setViewGone()
            } else {
                val titleGroup = findViewById<Group>(R.id.group_title)
                titleGroup.showView()
                findViewById<TextView>(R.id.tv_title).text = title
                findViewById<TextView>(R.id.tv_subtitle).text = subTitle
            }
            if (passwordShow) {
                val cardView = findViewById<CardView>(R.id.card_password)
                cardView.showView()
            } else {
                val cardView = findViewById<CardView>(R.id.card_password)
                cardView.setViewGone()
            }
            if (needPassword == 1) {
                passwordEnabled = true
                findViewById<ImageView>(R.id.switch_password).setImageResource(
                    getSwitchIcon(
                        passwordEnabled
                    )
                )
                val editPassGroup = findViewById<ConstraintLayout>(R.id.layout_password_edit)
                editPassGroup.showView()
                findViewById<EditText>(R.id.et_password).setText(password)
            } else {
                passwordEnabled = false
                findViewById<ImageView>(R.id.switch_password).setImageResource(
                    getSwitchIcon(
                        passwordEnabled
                    )
                )
                val editPassGroup = findViewById<ConstraintLayout>(R.id.layout_password_edit)
                editPassGroup.setViewGone()
            }

            // Each row cell is a ShareListCard regardless of viewType.
            adapter = RsAdapter(findViewById(R.id.rv_share)) { parent, viewType ->
                createShareCard(parent, viewType)
            }
            findViewById<RecyclerView>(R.id.rv_share).adapter = adapter
            val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rv_share).layoutManager = linearLayoutManager
            findViewById<RecyclerView>(R.id.rv_share).addItemDecoration(object :
                RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Adds a 10 dp outer margin at both ends of the row. With a single item,
                    // position 0 matches the first branch only, so it gets the left margin and no
                    // right margin; with three items, item 0 gets the left margin and item 2 the
                    // right one.
                    when (linearLayoutManager.getPosition(view)) {
                        0 -> {
                            outRect.left = dpToPx(10)
                        }
                        adapter.models!!.size - 1 -> {
                            outRect.right = dpToPx(10)
                        }
                        else -> {}
                    }
                }
            })
            // Falls back to the server's share items, then to the default share types
            val shareTargets = typeArray.ifEmpty {
                // The server's share_items wins when typeArray is empty; a non-null but empty
                // server list yields an empty row rather than the defaults.
                shareDetail?.share_items?.toTypedArray()
                    ?: defaultShareTypes()
            }
            shareTargets.apply {
                forEach {
                    // Unknown tags match no branch and are skipped, so the row follows the tag
                    // array minus unknown entries. Only the image item can carry a red dot, taken
                    // from the show_share_picture_red_point preference, which defaults to true and
                    // is cleared by the image branch of onShareItemClick.
                    when (it) {
                        "wechat" -> shareItems.add(
                            ShareItemModel(
                                "wechat",
                                R.drawable.ic_share_wechat,
                                "微信", false
                            )
                        )
                        "timeline" -> shareItems.add(
                            ShareItemModel(
                                "timeline",
                                R.drawable.ic_share_wx_circle,
                                "朋友圈", false
                            )
                        )
                        "weibo" -> shareItems.add(
                            ShareItemModel(
                                "weibo",
                                R.drawable.ic_share_weibo,
                                "微博", false
                            )
                        )
                        "link" -> shareItems.add(
                            ShareItemModel(
                                "link",
                                R.drawable.ic_share_link,
                                "链接分享", false
                            )
                        )

                        "open_wechat" -> shareItems.add(
                            ShareItemModel(
                                "open_wechat",
                                R.drawable.ic_share_wechat,
                                "微信", false
                            )
                        )
                        "open_weibo" -> shareItems.add(
                            ShareItemModel(
                                "open_weibo",
                                R.drawable.ic_share_weibo,
                                "微博", false
                            )
                        )
                        "image" -> shareItems.add(
                            ShareItemModel(
                                "image",
                                R.drawable.ic_share_picture,
                                context.getString(R.string.rs_text_share_picture),
                                SPUtils.get("show_share_picture_red_point", true) == true
                            )
                        )
                        "live" -> shareItems.add(
                            ShareItemModel(
                                "live",
                                R.drawable.icon_share_dk,
                                "一起看空间", false
                            )
                        )
                    }
                }
            }
            adapter.setModels(shareItems)
        }
        // Anchors the window to the bottom, sizes it to the screen width through the attributes
        // object, and keeps the keyboard hidden when the sheet opens.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            val layoutParams = attributes
            layoutParams?.width = DisplayUtil.getScreenWidth(activity)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }

    }

    // Returns url with a source query parameter naming the channel; for example, timeline turns
    // p?a=1 into p?a=1&source=wechat_timeline. Tags without a mapping, such as live or null, get
    // the url back re-serialised with no parameter added. An empty url short-circuits to an empty
    // result.
    private fun appendShareFlag(type: String?, url: String): String {
        RsLog.logDefault("appendShareFlag type = $type url = $url")
        if (url.isEmpty()) {
            return ""
        }
        val builder = Uri.parse(url).buildUpon()
        when (type) {
            "timeline" -> builder.appendQueryParameter("source", "wechat_timeline")
            "wechat" -> builder.appendQueryParameter("source", "wechat_session")
            "link" -> builder.appendQueryParameter("source", "link")
            "weibo" -> builder.appendQueryParameter("source", "weibo")
        }
        val tshareUrl = builder.build().toString()
        RsLog.logDefault("appendShareFlag tshareUrl = $tshareUrl")
        return tshareUrl
    }

    private fun createShareCard(parent: ViewGroup, viewType: Int): RsHolder<*> {
        return ShareListCard(parent)
    }

    /**
     * The default row when neither the caller nor the server names the share types.
     */
    private fun defaultShareTypes(): Array<String> = shareTargets

    private fun getSwitchIcon(isEnable: Boolean): Int {
        return if (isEnable) {
            R.drawable.base_ic_switch_on
        } else {
            R.drawable.base_ic_switch_off
        }
    }

    fun onCancelClick(view: View?) {
        dismiss()
    }

    // Entry point for row taps, wired in bindEvents. If the password field has focus, the tap only
    // commits the pending edit through the root click listener and no share happens. The tag is
    // read from adapter.models at position when doShare runs.
    fun onShareItemClick(position: Int, shareDescription: String?, holder: RsHolder<*>) {
        if (findViewById<EditText>(R.id.et_password).isFocused) {
            contentView?.performClick()
            return
        }

        // Runs the channel action for the tapped tag. Each reporting branch first reports the
        // click to DigHelper under its own channel name; open_wechat and open_weibo only open the
        // corresponding app, without reporting.
        fun doShare() {

            when (((adapter.models)[position] as ShareItemModel).tag) {
                "timeline" -> {
                    DigHelper.getInstance().reportShareChannelClick(
                        projectModel.projectOfflineId,
                        projectModel.serverProjectId,
                        "wechat_timeline"
                    )
                    // Picture fallback: the first non-empty of the server share_picture_url,
                    // titlePictureUrl, sharePictureUrl and shareMiniProgramPictureUrl; if all are
                    // empty, an empty string is passed on.
                    var sharePictureUrl = shareDetail?.share_picture_url ?: ""
                    if (sharePictureUrl.isEmpty()) {
                        sharePictureUrl = projectModel.titlePictureUrl
                    }
                    if (sharePictureUrl.isEmpty()) {
                        sharePictureUrl = projectModel.sharePictureUrl
                    }
                    if (sharePictureUrl.isEmpty()) {
                        sharePictureUrl = projectModel.shareMiniProgramPictureUrl
                    }
                    // The timeline branch passes 1 as the final argument and the wechat web-page
                    // branch below passes 0; both share the server vrUrl tagged by
                    // appendShareFlag.
                    WxShareUtils.shareWebpage(
                        activity.applicationContext,
                        appendShareFlag("timeline", vrUrl ?: ""),
                        projectModel.projectName,
                        shareDescription,
                        sharePictureUrl,
                        1
                    )
                }
                "wechat" -> {
                    DigHelper.getInstance().reportShareChannelClick(
                        projectModel.projectOfflineId,
                        projectModel.serverProjectId,
                        "wechat_session"
                    )
                    // A mini program, copied from the server response in show() when present,
                    // takes priority over a web-page share; its webUrl gets the wechat source
                    // flag.
                    if (projectModel.miniProgramModel != null) {
                        WxShareUtils.shareMiniProgram(
                            activity.applicationContext,
                            projectModel.miniProgramModel!!.userName,
                            projectModel.miniProgramModel!!.path,
                            projectModel.miniProgramModel!!.title,
                            projectModel.miniProgramModel!!.desc,
                            projectModel.miniProgramModel!!.thumbUrl,
                            projectModel.miniProgramModel!!.miniprogramType,
                            appendShareFlag("wechat", projectModel.miniProgramModel!!.webUrl)
                        )
                    } else {
                        // Same picture fallback chain as the timeline branch.
                        var sharePictureUrl = shareDetail?.share_picture_url ?: ""
                        if (sharePictureUrl.isEmpty()) {
                            sharePictureUrl = projectModel.titlePictureUrl
                        }
                        if (sharePictureUrl.isEmpty()) {
                            sharePictureUrl = projectModel.sharePictureUrl
                        }
                        if (sharePictureUrl.isEmpty()) {
                            sharePictureUrl = projectModel.shareMiniProgramPictureUrl
                        }
                        WxShareUtils.shareWebpage(
                            activity.applicationContext,
                            appendShareFlag("wechat", vrUrl ?: ""),
                            projectModel.projectName,
                            shareDescription,
                            sharePictureUrl,
                            0
                        )
                    }
                }
                "open_weibo" -> {
                    WeiboShareUtils.openWeiboApp(activity)
                }
                "open_wechat" -> {
                    WxShareUtils.openWeChat(context)
                }
                "live" -> {
                    DigHelper.getInstance().reportShareChannelClick(
                        projectModel.projectOfflineId,
                        projectModel.serverProjectId,
                        "live"
                    )
                    // The live url comes from the server response and is null when no vr_live
                    // block was returned.
                    WebViewActivity.startWebViewActivity(
                        context,
                        shareDetail?.vr_live?.url
                    )
                }
                "weibo" -> {
                    DigHelper.getInstance().reportShareChannelClick(
                        projectModel.projectOfflineId,
                        projectModel.serverProjectId,
                        "weibo"
                    )
                    // Shares projectModel.vrUrl rather than the server vrUrl field, tagged with
                    // the weibo source.
                    WeiboShareUtils.shareText(
                        activity,
                        appendShareFlag("weibo", projectModel.vrUrl),
                        projectModel.projectName,
                        shareDescription
                    )
                }
                "link" -> {
                    DigHelper.getInstance().reportShareChannelClick(
                        projectModel.projectOfflineId,
                        projectModel.serverProjectId,
                        "link"
                    )
                    // Copies the raw projectModel.vrUrl without a source flag, then confirms with
                    // a toast.
                    val cmb: ClipboardManager = activity.getSystemService(
                        Context.CLIPBOARD_SERVICE
                    ) as ClipboardManager
                    cmb.setPrimaryClip(
                        ClipData.newPlainText(
                            "simple text",
                            projectModel.vrUrl
                        )
                    )
                    ToastUtil.showShortMessage("链接已复制")
                }
                "image" -> {
                    DigHelper.getInstance().reportShareChannelClick(
                        projectModel.projectOfflineId,
                        projectModel.serverProjectId,
                        "picture"
                    )
                    // Extras for the picture screen: the name prefers the server response over the
                    // project name, and the account fields are null when UserCenter has no
                    // userModel.
                    val intent = Intent(activity, PictureShareActivity::class.java)
                    intent.putExtra("PROJECT_ID", projectModel.serverProjectId)
                    intent.putExtra("OFFLINE_ID", projectModel.projectOfflineId)
                    val userModel: UserModel? =
                        UserCenter.getInstance().userModel
                    intent.putExtra("ACCOUNT_NAME", userModel?.displayName)
                    intent.putExtra("PROJECT_NAME", shareDetail?.name ?: projectModel.projectName)
                    intent.putExtra("AVATAR_URL", userModel?.avatarUrl)
                    intent.putExtra("SHARE_URL", projectModel.vrUrl)
                    // The background url drops any query string, so a.jpg?w=100 becomes a.jpg;
                    // sharePictureUrl wins when non-empty, otherwise titlePictureUrl is used.
                    if (projectModel.sharePictureUrl.isNotEmpty()) {
                        intent.putExtra(
                            "BACKGROUND_URL",
                            projectModel.sharePictureUrl.split("?")[0]
                        )
                    } else {
                        intent.putExtra(
                            "BACKGROUND_URL",
                            projectModel.titlePictureUrl.split("?")[0]
                        )
                    }
                    activity.startActivity(intent)
                    // Clears the red-dot preference after the first picture share, so rows built
                    // later by setupView show the image item without the dot.
                    if (SPUtils.get("show_share_picture_red_point", true) == true) {
                        SPUtils.put("show_share_picture_red_point", false)
                    }
                }
            }
        }
        // Without needPermission, the share runs synchronously and the sheet closes. With it,
        // ShareHelper.toActiveAndCheckShare runs when the asynchronous permission check calls
        // back. The share runs only when that result isSuccess, and resultCallback receives the
        // result either way. The sheet is dismissed right after the request starts, not when it
        // completes.
        if (!needPermission) {
            doShare()
            dismiss()
        } else {
            PermissionManager.instance.checkPermissionAsync(
                "lansaren.permission.SHARE_MEMBER",
                DeviceType.PHONE
            ) { success, code, msg, data ->
                ShareHelper.toActiveAndCheckShare(
                    context,
                    projectModel
                ) {
                    if (it.isSuccess) {
                        doShare()
                    }
                    resultCallback?.invoke(it)
                }
            }
            dismiss()
        }
    }

    /**
     * Commits a focused edit first instead of toggling. Needs a network connection and a device
     * that is not a Lansaren device. The UI follows the server's returned enable value, not the
     * requested one. A null response only closes the loading dialog.
     */
    fun onSwitchPasswordClick(view: View) {
        if (findViewById<EditText>(R.id.et_password).isFocused) {
            contentView?.performClick()
            return
        }
        if (NetWorkUtil.isNetworkConnected(context) &&
            !NetWorkUtil.isLansarenDevice(context)
        ) {
            val dialog = LoadingDialog.Builder(context).build()
            dialog.show()
            // Requests the opposite of the current state: enabled sends 0, disabled sends 1.
            ShareHelper.switchSharePassword(
                customId,
                linkCode,
                if (passwordEnabled) 0 else 1
            ) { data ->
                dialog.dismiss()
                if (data != null) {
                    // The server's password replaces both the field text and the stored password,
                    // whichever state is returned.
                    findViewById<EditText>(R.id.et_password).setText(data.password)
                    password = data.password
                    if (data.enable == 1) {
                        passwordEnabled = true
                        findViewById<ImageView>(R.id.switch_password).setImageResource(
                            getSwitchIcon(passwordEnabled)
                        )
                        val editPassGroup = findViewById<ConstraintLayout>(R.id.layout_password_edit)
                        editPassGroup.showView()
                    } else {
                        passwordEnabled = false
                        findViewById<ImageView>(R.id.switch_password).setImageResource(
                            getSwitchIcon(passwordEnabled)
                        )
                        val editPassGroup = findViewById<ConstraintLayout>(R.id.layout_password_edit)
                        editPassGroup.setViewGone()
                    }
                    // Tells the caller the link settings changed, using the project's resource
                    // code and server id.
                    resultCallback?.invoke(
                        ActiveResourceModel(
                            true,
                            projectModel.resourceCode,
                            projectModel.serverProjectId
                        )
                    )
                }
            }
        } else {
            ToastUtil.showShortMessage(context.getString(R.string.rs_text_no_net))
        }
    }

    // The copy icon is hidden while the field has focus, so copying only happens outside editing.
    fun onCopyPasswordClick(view: View?) {
        ClipboardUtils.copyText(
            context,
            findViewById<EditText>(R.id.et_password).text
        )
        ToastUtil.showShortMessage(context.getString(R.string.rs_text_password_copied))
    }

    // Root click handler, also reached through onTouchEvent and onShareItemClick. It acts only
    // while the password field has focus: it hides the keyboard and clears focus, which triggers
    // onPasswordFocusChange, then submits the text. A value of exactly six characters is sent to
    // the server; anything else, such as 12345, is rejected locally and the field is reset to
    // password. Offline, or when isLansarenDevice is true, the field is also reset.
    fun onPasswordEditDone(view: View) {
        if (view.findViewById<EditText>(R.id.et_password).isFocused) {
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            view.findViewById<EditText>(R.id.et_password).clearFocus()
            if (NetWorkUtil.isNetworkConnected(context) &&
                !NetWorkUtil.isLansarenDevice(context)
            ) {
                val et = findViewById<EditText>(R.id.et_password).text.toString()
                if (et.length == 6) {
                    ShareHelper.updateSharePassword(
                        customId,
                        linkCode,
                        et
                    ) { data ->
                        if (data == null) {
                            // A null response counts as failure and restores the last confirmed
                            // password.
                            ToastUtil.showShortMessage(context.getString(R.string.rs_text_update_share_password_fail))
                            findViewById<EditText>(R.id.et_password).setText(password)
                        } else {
                            ToastUtil.showShortMessage(context.getString(R.string.rs_text_update_password_success))
                            findViewById<EditText>(R.id.et_password).setText(data.password)
                            password = data.password
                            resultCallback?.invoke(
                                ActiveResourceModel(
                                    true,
                                    projectModel.resourceCode,
                                    projectModel.serverProjectId
                                )
                            )
                        }
                    }
                } else {
                    ToastUtil.showShortMessage(context.getString(R.string.rs_text_update_share_password_fail))
                    findViewById<EditText>(R.id.et_password).setText(password)
                }
            } else {
                findViewById<EditText>(R.id.et_password).setText(password)
                ToastUtil.showShortMessage(context.getString(R.string.rs_text_no_net))
            }
        }
    }

    // Entering the field disables cancel-on-outside-touch, hides the copy icon and clears the
    // text, so a new password is typed from scratch. Leaving it re-enables outside cancel after
    // 100 ms. The touch that ended editing went through onTouchEvent, which commits the edit
    // before passing the same event to super.onTouchEvent, so that event still sees outside cancel
    // disabled.
    fun onPasswordFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            setCanceledOnTouchOutside(false)
            findViewById<ImageView>(R.id.iv_copy)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_password_tip).text =
                context.getString(R.string.rs_text_password_access_tip1)
            findViewById<EditText>(R.id.et_password).setText("")
        } else {
            Handler().postDelayed({
                restoreCancelOnTouch()
            }, 100)
            findViewById<ImageView>(R.id.iv_copy)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_password_tip).text =
                context.getString(R.string.rs_text_password_access_tip2)
        }
    }

    private fun restoreCancelOnTouch() {
        setCanceledOnTouchOutside(true)
    }

    // Overrides the normal show: if activity is not a LifecycleOwner, nothing happens at all.
    // Otherwise a loading dialog covers ShareHelper.shareDetail on the activity's lifecycleScope,
    // and the sheet itself appears only through showBase.
    override fun show() {
        val dialog = LoadingDialog.Builder(context).build()
        if (activity is LifecycleOwner) {
            // Null data, from the error callback or a thrown exception, returns before touching
            // any state, so nothing is set up. With data, the mini program and resource code are
            // written into the caller's projectModel and the link fields are stored. setupView
            // must run before bindEvents, because bindEvents uses the adapter created there.
            fun handleShareDetail(data: ShareDetailModel?, throwable: Throwable?) {
                if (data == null) {
                    return
                }
                if (data.mini_program != null) {
                    projectModel.miniProgramModel = MiniProgramModel(
                        data.mini_program.user_name,
                        data.mini_program.path,
                        data.mini_program.title,
                        data.mini_program.description,
                        data.mini_program.hd_image_url,
                        data.mini_program.type,
                        data.mini_program.url
                    )
                }
                projectModel.resourceCode = data.resource_code
                shareDetail = data
                vrUrl = data.vr_url
                customId = data.custom_id
                // A missing link_info leaves linkCode and password empty and needPassword at 0, so
                // the switch starts off.
                linkCode = data.link_info?.link_code ?: ""
                password = data.link_info?.password ?: ""
                setupView(
                    data.access_password_show,
                    data.link_info?.need_password ?: 0,
                    data.title, data.sub_title
                )
                bindEvents()
            }
            // The dialog itself is only shown once the share details were loaded
            activity.lifecycleScope.launch {
                try {
                    dialog.show()
                    ShareHelper.shareDetail(
                        projectModel.vrUrl, from, projectModel.resourceCode, forceRefresh, { data ->
                            handleShareDetail(data, null)
                            // Both conditions are needed to show the sheet; with an empty
                            // projectModel.vrUrl, bindEvents has already shown a toast and
                            // dismissed.
                            if (data != null && !StringUtil.isEmpty(projectModel.vrUrl)) {
                                showBase()
                            }
                        }
                    ) {
                        handleShareDetail(null, Exception(it))
                    }
                } catch (e: Exception) {
                    handleShareDetail(null, e)
                } finally {
                    // Runs when the try block finishes or throws, closing the loading dialog in
                    // both cases.
                    dialog.dismiss()
                }

            }
        }
    }

    // Calls Dialog.show directly, bypassing the overridden show that would start another fetch.
    private fun showBase() {
        super.show();
    }


    // Every touch reaching the dialog, including outside taps, first clicks the root view, so a
    // focused password edit is committed before Dialog's own outside-cancel handling.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        contentView?.performClick()
        return super.onTouchEvent(event)
    }

    // The cancel button is bound before the vrUrl check. An empty projectModel.vrUrl then shows a
    // toast, dismisses and returns, leaving the row and password controls without listeners. A
    // blank shareDescription falls back to a fixed text captured once for all row taps.
    private fun bindEvents() {
        contentView?.findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener {
            onCancelClick(it)
        }
        if (StringUtil.isEmpty(projectModel.vrUrl)) {
            ToastUtil.showShortMessage("当前项目链接未生成，无法分享")
            this.dismiss()
            return
        }
        var shareDescription: String? = projectModel.shareDescription
        if (StringUtil.isEmpty(shareDescription)) {
            shareDescription = "快来看看这个VR吧~~"
        }
        adapter.setItemClickedListener { position, holder ->
            onShareItemClick(position, shareDescription, holder)
        }
        contentView?.findViewById<ImageView>(R.id.switch_password)?.setOnClickListener {
            onSwitchPasswordClick(it)
        }
        contentView?.findViewById<ImageView>(R.id.iv_copy)?.setOnClickListener {
            onCopyPasswordClick(it)
        }
        contentView?.setOnClickListener {
            onPasswordEditDone(it)
        }
        findViewById<EditText>(R.id.et_password)?.setOnFocusChangeListener { view, hasFocus ->
            onPasswordFocusChange(view, hasFocus)
        }
    }
}

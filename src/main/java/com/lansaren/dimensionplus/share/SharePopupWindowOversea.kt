/*
 * Shows a bottom-anchored share sheet for a project: it first fetches share details from the
 * server, then builds a horizontal row of share targets and an optional access-password panel.
 * show() loads the details, stores the custom id, link code and password in fields, and only then
 * runs setupView and bindActions before displaying the dialog. Tapping a target either shares at
 * once or, when requiresPermission is set, goes through an async permission and activation check
 * first. While the password field has focus, taps on targets, on the switch or outside the dialog
 * first commit the password instead of acting.
 */
package com.lansaren.dimensionplus.share

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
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
import androidx.core.net.toUri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.StringUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.dimensionDp
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.cards.ShareListCard
import com.lansaren.dimensionplus.model.ActiveResourceModel
import com.lansaren.dimensionplus.ui.LoadingDialog
import com.lansaren.dimensionplus.utils.ClipboardUtils
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

import java.net.URLEncoder

import kotlinx.coroutines.launch

/**
 * An empty shareTypes hands the choice of targets to the server's share_items. callback receives
 * activation results from the permission path and a success model after each accepted password
 * change.
 */
class SharePopupWindowOversea protected constructor(

    private val activity: Activity,
    private val requiresPermission: Boolean,

    private val projectName: String,
    private val projectModel: ProjectModel,
    private val shareTypes: Array<String>,
    private val shareLink: String,
    private val accessOpen: Boolean,
    private val resourceCode: String,
    var customId: Long,
    val callback: ((ActiveResourceModel) -> Unit)?

) : Dialog(activity, R.style.PermissionDialogTheme) {

    /**
     * Tags matched against shareTypes entries and server share_items. Any other string is skipped
     * when the row is built, and each tag also selects the action in onItemClick.
     */
    companion object {

        const val shareTypeWeChat = "wechat"
        const val shareTypeWeChatLive = "open_wechat"
        const val shareTypeDirectCall = "live"
        const val shareTypeMail = "email"
        const val shareTypeUrl = "link"
        const val shareTypeUrlUnbranded = "unbranded_link"
        const val shareTypeTwitter = "twitter"
        const val shareTypeLinkedIn = "linkedin"
        const val shareTypeFacebook = "facebook"
    }

    /**
     * Returns an empty string for an empty url. Otherwise it rebuilds the url and adds
     * source=wechat_session only for the WeChat type, so other types come back with no added
     * parameter. For example, x?id=1 with type wechat becomes x?id=1&source=wechat_session.
     */
    private fun appendShareFlag(type: String, url: String): String {
        RsLog.logDefault("appendShareFlag type = $type url = $url")
        if (url.isEmpty()) {
            return ""
        }
        val builder = url.toUri().buildUpon()
        if (type == shareTypeWeChat) {
            builder.appendQueryParameter("source", "wechat_session")
        }
        val tshareUrl = builder.build().toString()
        RsLog.logDefault("appendShareFlag tshareUrl = $tshareUrl")
        return tshareUrl
    }

    /**
     * Fallback used only when both the constructor's shareTypes and the server's share_items are
     * missing. Being lateinit, it must be assigned before setupView reaches that fallback.
     */
    lateinit var defaultShareTypes: Array<String>
    /**
     * Rebuilt on each setupView call and handed to the adapter, whose model positions are the pos
     * values onItemClick receives.
     */
    val shareItems = mutableListOf<ShareItemModel>()
    lateinit var adapter: RsAdapter
    /**
     * Null until setupView inflates the layout. bindActions and onTouchEvent reach it through safe
     * calls, so before then they do nothing with it.
     */
    private var contentView: View? = null

    /**
     * Taken from the loaded details in show() and sent with every password switch or update.
     * password is also the value written back into the field whenever a new entry is rejected.
     */
    var linkCode: String = ""
    var password: String = ""
    /**
     * Mirrors the switch icon and the visibility of the password editor. onSwitchPasswordClick
     * asks the server for the opposite of this value.
     */
    var passwordEnabled: Boolean = false

    protected fun getSwitchIconRes(passwordEnabled: Boolean): Int {
        return if (passwordEnabled) R.drawable.base_ic_switch_on else R.drawable.base_ic_switch_off
    }

    /**
     * viewType is ignored, so every entry in the row uses the same card.
     */
    private fun createShareCard(parent: ViewGroup, viewType: Int): RsHolder<*> {
        return ShareListCard(parent)
    }

    /**
     * Builds the sheet from loaded details: the title group, the password card and editor state,
     * and the horizontal target row. It writes the password property into the field, so show()
     * must store password before calling it.
     */
    private fun setupView(
        shareDetail: ShareDetailModel?,
        accessPasswordShow: Boolean,
        needPassword: Int,
        title: String?,
        subTitle: String?,
    ) {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val inflateLayout = LayoutInflater.from(context)
        contentView = inflateLayout.inflate(R.layout.layoyt_popwindow_share, null)
        contentView?.let {
            setContentView(it)
            if (title.isNullOrEmpty()) {
                it.findViewById<Group>(R.id.group_title).setViewGone()
            } else {
                it.findViewById<Group>(R.id.group_title).showView()
                it.findViewById<TextView>(R.id.tv_title).text = title
                it.findViewById<TextView>(R.id.tv_subtitle).text = subTitle
            }
            if (accessPasswordShow) {
                it.findViewById<CardView>(R.id.card_password).showView()
            } else {
                it.findViewById<CardView>(R.id.card_password).setViewGone()
            }
            // Only a value of 1 turns the editor on; 0 or any other value hides it and clears
            // passwordEnabled.
            if (needPassword == 1) {
                passwordEnabled = true
                it.findViewById<ImageView>(R.id.switch_password).setImageResource(getSwitchIconRes(passwordEnabled))
                it.findViewById<ConstraintLayout>(R.id.layout_password_edit).showView()
                it.findViewById<EditText>(R.id.et_password).setText(password)
            } else {
                passwordEnabled = false
                it.findViewById<ImageView>(R.id.switch_password).setImageResource(getSwitchIconRes(passwordEnabled))
                it.findViewById<ConstraintLayout>(R.id.layout_password_edit).setViewGone()
            }

            val rvShare = it.findViewById<RecyclerView>(R.id.rv_share)
            adapter = RsAdapter(rvShare) { parent, viewType ->
                createShareCard(parent, viewType)
            }
            rvShare.adapter = adapter
            val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rvShare.layoutManager = manager
            // Adds a 10dp inset only at the two ends of the row. With four items, position 0 gets
            // a left inset, position 3 gets a right inset, and 1 and 2 get none. With a single
            // item only the left inset applies, because the first branch wins.
            rvShare.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val pos = manager.getPosition(view)
                    if (pos == 0) {
                        outRect.left = dimensionDp(10)
                    } else if (pos == adapter.getModels().size - 1) {
                        outRect.right = dimensionDp(10)
                    }
                }
            })
        }
        // This local shareTypes shadows the property. A non-empty constructor list wins, then the
        // server's share_items, then defaultShareTypes.
        val shareTypes = if (shareTypes.isEmpty()) {
            shareDetail?.share_items?.toTypedArray<String>() ?: defaultShareTypes
        } else {
            shareTypes
        }
        // Clearing first keeps repeated calls from stacking entries. Duplicate tags in the source
        // list still produce duplicate entries, and unknown tags add nothing.
        shareItems.clear()
        shareTypes.forEach {
            when (it) {
                shareTypeWeChat -> {
                    shareItems.add(ShareItemModel(shareTypeWeChat, R.drawable.ic_share_wechat, "Wechat", false))
                }

                shareTypeTwitter -> {
                    shareItems.add(ShareItemModel(shareTypeTwitter, R.drawable.share_dialog_twitter, "X", false))
                }

                shareTypeFacebook -> {
                    shareItems.add(ShareItemModel(shareTypeFacebook, R.drawable.share_dialog_facebook, "Facebook", false))
                }

                shareTypeLinkedIn -> {
                    shareItems.add(ShareItemModel(shareTypeLinkedIn, R.drawable.share_dialog_linkedin, "LinkedIn", false))
                }

                shareTypeUrl -> {
                    shareItems.add(ShareItemModel(shareTypeUrl, R.drawable.share_dialog_copy_link, "Copy Link", false))
                }

                shareTypeUrlUnbranded -> {
                    shareItems.add(ShareItemModel(shareTypeUrlUnbranded, R.drawable.share_dialog_copy_link, "Unbranded", false))
                }

                shareTypeDirectCall -> {
                    shareItems.add(ShareItemModel(shareTypeDirectCall, R.drawable.icon_share_dk, "Live 3D Call", false))
                }

                // Uses the same icon and label as the plain WeChat entry, but tapping it only
                // opens the app.
                shareTypeWeChatLive -> {
                    shareItems.add(ShareItemModel(shareTypeWeChatLive, R.drawable.ic_share_wechat, "Wechat", false))
                }

                shareTypeMail -> {
                    shareItems.add(ShareItemModel(shareTypeMail, R.drawable.share_dialog_email, "E-mail", false))
                }
            }
        }
        adapter.setModels(shareItems)
        // Anchors the sheet at the bottom, keeps the keyboard hidden on open, and sets the window
        // attributes' width to the screen width.
        getWindow()?.setGravity(Gravity.BOTTOM)
        getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val params = getWindow()?.attributes
        params?.width = DisplayUtil.getScreenWidth(context)
    }

    /**
     * Wires the listeners after setupView has built the views. With an empty shareLink it shows a
     * toast and dismisses before the target and password listeners are attached; show() also skips
     * displaying the dialog in that case.
     */
    private fun bindActions(shareDetail: ShareDetailModel?) {
        contentView?.findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener { onCancelClick(it) }
        if (StringUtil.isNullOrEmpty(shareLink)) {
            ToastUtil.showShortMessage("当前项目链接未生成，无法分享")
            dismiss()
            return
        }
        adapter.setItemClickedListener { pos, _ -> onItemClick(shareDetail, pos) }
        contentView?.findViewById<ImageView>(R.id.switch_password)?.setOnClickListener(::onSwitchPasswordClick)
        contentView?.findViewById<ImageView>(R.id.iv_copy)?.setOnClickListener(::onCopyPasswordClick)
        // A click on the root view is the commit signal for the password field. onItemClick,
        // onSwitchPasswordClick and onTouchEvent trigger it through performClick.
        contentView?.setOnClickListener(::onPasswordSubmit)
        findViewById<EditText>(R.id.et_password)?.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus -> onPasswordFocusChange(view, hasFocus) }
    }


    private fun onCancelClick(v: View) {
        dismiss()
    }

    /**
     * If the password field has focus, the tap only commits the password and no share runs, so the
     * user must tap the target again.
     */
    private fun onItemClick(shareDetail: ShareDetailModel?, pos: Int) {
        if (this@SharePopupWindowOversea.findViewById<EditText>(R.id.et_password).isFocused) {
            contentView?.performClick()
            return
        }

        // A local function, so it can run at once or later from the activation callback. Each call
        // builds fresh Uri builders, so the source parameter appended for one target never carries
        // into another.
        fun doShare() {
            val context = context
            val builder = shareLink.toUri().buildUpon()
            // A missing unbranded url becomes an empty string, which the unbranded branch checks
            // before copying.
            val urlUnbrandedBuilder = shareDetail?.vr_unbranded_link_url
                .orEmpty()
                .toUri()
                .buildUpon()
            val title = projectName
            when ((adapter.getModels()[pos] as ShareItemModel).tag) {
                // Tags the project link with source=twitter, then URL-encodes it and the project
                // name into the query of the share page. URLEncoder turns a title like My Home
                // into My+Home; the Facebook and LinkedIn branches below follow the same pattern.
                shareTypeTwitter -> {
                    val twitterUrl = builder.appendQueryParameter("source", "twitter").build().toString()
                    val encodeUrl = URLEncoder.encode(twitterUrl, "UTF-8")
                    val encodeTitle = URLEncoder.encode(title, "UTF-8")
                    val twitterShareUrl = "https://twitter.com/share?url=$encodeUrl&text=$encodeTitle"
                    ShareHelper.openShareView(context, twitterShareUrl)
                }

                shareTypeFacebook -> {
                    val facebookUrl = builder.appendQueryParameter("source", "facebook").build().toString()
                    val facebookEncodeUrl = URLEncoder.encode(facebookUrl, "UTF-8")
                    val facebookEncodeTitle = URLEncoder.encode(title, "UTF-8")
                    val facebookShareUrl = "https://www.facebook.com/sharer.php?u=$facebookEncodeUrl&title=$facebookEncodeTitle"
                    ShareHelper.openShareView(context, facebookShareUrl)
                }

                shareTypeLinkedIn -> {
                    val linkedinUrl = builder.appendQueryParameter("source", "linkedin").build().toString()
                    val linkedinUrlEncodeUrl = URLEncoder.encode(linkedinUrl, "UTF-8")
                    val linkedinEncodeTitle = URLEncoder.encode(title, "UTF-8")
                    val linkedinShareUrl = "https://www.linkedin.com/shareArticle?mini=true&url=$linkedinUrlEncodeUrl&title=$linkedinEncodeTitle"
                    ShareHelper.openShareView(context, linkedinShareUrl)
                }

                // Copies the project link with no source parameter and confirms with a toast.
                shareTypeUrl -> {
                    val url = builder.build().toString()
                    val clip = ClipData.newPlainText("", url)
                    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboardManager.setPrimaryClip(clip)
                    ToastUtil.showShortMessage(context.resources.getString(R.string.copy_str_success))
                }

                // The check runs before the source tag is appended. An empty url shows a toast,
                // dismisses the dialog and returns from doShare only.
                shareTypeUrlUnbranded -> {
                    val urlUnbranded = urlUnbrandedBuilder.toString()
                    if (urlUnbranded.isBlank()) {
                        ToastUtil.showShortMessage("当前项目链接未生成，无法分享")
                        dismiss()
                        return
                    }
                    val urlUnbrandedClip = urlUnbrandedBuilder.appendQueryParameter("source", "oversea_link").build().toString()
                    val linkedinClip = ClipData.newPlainText("", urlUnbrandedClip)
                    val linkedinClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    linkedinClipboardManager.setPrimaryClip(linkedinClip)
                    ToastUtil.showShortMessage(context.resources.getString(R.string.copy_str_success))
                }

                shareTypeWeChat -> {
                    var description = projectModel.shareDescription
                    if (StringUtil.isNullOrEmpty(description)) {
                        description = context.getString(R.string.rs_text_share_default)
                    }
                    // A mini program in the details takes priority and shares the tagged project
                    // link. The return leaves doShare, so the web page share below is skipped.
                    shareDetail?.mini_program?.let {
                        WxShareUtils.shareMiniProgram(
                            activity.applicationContext,
                            it.user_name,
                            it.path,
                            it.title,
                            it.description,
                            it.hd_image_url,
                            it.type,
                            appendShareFlag(shareTypeWeChat, this.shareLink)
                        )
                        return
                    }
                    // The image falls back from the title picture to the share picture to the mini
                    // program picture, taking the first that is not empty.
                    var imgUrl = projectModel.titlePictureUrl
                    if (imgUrl.isEmpty()) {
                        imgUrl = projectModel.sharePictureUrl
                    }
                    if (imgUrl.isEmpty()) {
                        imgUrl = projectModel.shareMiniProgramPictureUrl
                    }
                    // The web page share uses the details' vr_url rather than shareLink. A missing
                    // vr_url gives an empty string, which appendShareFlag returns unchanged.
                    val wxDefaultShareUrl = shareDetail?.vr_url.orEmpty()
                    val wxShareUrl = appendShareFlag(shareTypeWeChat, wxDefaultShareUrl)
                    WxShareUtils.shareWebpage(activity.applicationContext, wxShareUrl, projectModel.projectName, description, imgUrl, 0)
                }

                //real call
                shareTypeDirectCall -> {
                    // url is null when the details carry no live entry, and it is passed on as it
                    // is.
                    val url = shareDetail?.vr_live?.url
                    WebViewActivity.startWebViewActivity(context, url)
                }
                //mail
                shareTypeMail -> {
                    val mailUrl = builder.appendQueryParameter("source", "mail").build().toString()
                    // ACTION_SENDTO with a bare mailto: uri targets mail apps. If none can handle
                    // it, the exception is logged and nothing else happens.
                    val myIntent = Intent(Intent.ACTION_SENDTO)
                    myIntent.setData(Uri.parse("mailto:"))
                    myIntent.putExtra(Intent.EXTRA_SUBJECT, title)
                    myIntent.putExtra(Intent.EXTRA_TEXT, mailUrl)
                    try {
                        context.startActivity(myIntent)
                    } catch (e: ActivityNotFoundException) {
                        RsLog.logDefault("mail share unavailable: ${e.message}")
                    }
                }

                shareTypeWeChatLive -> {
                    WxShareUtils.openWeChat(context)
                }
            }
        }

        // Without a permission requirement, the share runs at once and the dialog closes.
        if (!requiresPermission) {
            doShare()
            dismiss()
            return
        }

        // The permission result is not read. Activation runs next, doShare runs only on success,
        // and callback gets the activation result either way. The dialog is dismissed right away,
        // before these async steps report back.
        PermissionManager
            .checkPermissionAsync("lansaren.permission.SHARE_MEMBER", DeviceType.PHONE) { result, _, _, _ ->
                ShareHelper.toActiveAndCheckShare(context, projectModel) {
                    if (it.isSuccess) {
                        doShare()
                    }
                    callback?.invoke(it)
                }
            }
        dismiss()
        return
    }

    /**
     * Requests the opposite state: with passwordEnabled true it sends 0, otherwise 1. A loading
     * dialog covers the request. A null reply leaves the switch and editor as they were.
     */
    private fun onSwitchPasswordClick(v: View) {
        if (findViewById<EditText>(R.id.et_password).isFocused) {
            contentView?.performClick()
            return
        }
        // Both toggling and submitting need a network connection and a device that is not a
        // Lansaren device.
        if (NetWorkUtil.isNetworkConnected(context) && !NetWorkUtil.isLansarenDevice(context)) {
            val loadingDialog = LoadingDialog.Builder(context).build()
            loadingDialog.show()
            val enable = if (passwordEnabled) 0 else 1
            ShareHelper.switchSharePassword(customId, linkCode, enable) { shareLink ->
                loadingDialog.dismiss()
                if (shareLink != null) {
                    // The field and the stored password property both take the server's value,
                    // so later reverts restore it.
                    this.findViewById<EditText>(R.id.et_password).setText(shareLink.password)
                    this@SharePopupWindowOversea.password = shareLink.password
                    shareLink.let {
                        // The switch follows the server's enable value rather than the requested
                        // one.
                        if (it.enable == 1) {
                            passwordEnabled = true
                            this.findViewById<ImageView>(R.id.switch_password).setImageResource(getSwitchIconRes(passwordEnabled))
                            this.findViewById<ConstraintLayout>(R.id.layout_password_edit).showView()
                        } else {
                            passwordEnabled = false
                            this.findViewById<ImageView>(R.id.switch_password).setImageResource(getSwitchIconRes(passwordEnabled))
                            this.findViewById<ConstraintLayout>(R.id.layout_password_edit).setViewGone()
                        }
                    }
                    // After every accepted toggle, callback receives a success model built from
                    // the project's resource code and server id.
                    callback?.invoke(ActiveResourceModel(true, projectModel.resourceCode, projectModel.serverProjectId))
                }
            }
        } else {
            ToastUtil.showShortMessage(context.getString(R.string.rs_text_no_net))
        }
    }

    /**
     * Copies whatever text the field shows at that moment.
     */
    private fun onCopyPasswordClick(v: View) {
        ClipboardUtils.copyText(context, this.findViewById<EditText>(R.id.et_password).text)
        ToastUtil.showShortMessage(context.getString(R.string.rs_text_password_copied))
    }

    /**
     * Acts only while the password field has focus, so other clicks on the sheet do nothing. It
     * hides the keyboard and clears focus before sending anything.
     */
    private fun onPasswordSubmit(v: View) {
        if (this.findViewById<EditText>(R.id.et_password).isFocused) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
            this.findViewById<EditText>(R.id.et_password).clearFocus()
            if (NetWorkUtil.isNetworkConnected(context) && !NetWorkUtil.isLansarenDevice(context)) {
                val password = this.findViewById<EditText>(R.id.et_password).text.toString()
                // Only a six-character entry is sent. For example, 12345 is rejected locally with
                // the failure toast, and the stored password is written back into the field.
                if (password.length == 6) {
                    // On a null reply the field reverts to the stored password. On success, both
                    // the field and the stored password take the server's value, and callback gets
                    // a success model.
                    ShareHelper.updateSharePassword(customId, linkCode, password) { shareLink ->
                        if (shareLink == null) {
                            ToastUtil.showShortMessage(context.getString(R.string.rs_text_update_share_password_fail))
                            this@SharePopupWindowOversea.findViewById<EditText>(R.id.et_password).setText(this@SharePopupWindowOversea.password)
                        } else {
                            ToastUtil.showShortMessage(context.getString(R.string.rs_text_update_password_success))
                            this@SharePopupWindowOversea.findViewById<EditText>(R.id.et_password).setText(shareLink.password)
                            this@SharePopupWindowOversea.password = shareLink.password
                            callback?.invoke(ActiveResourceModel(true, projectModel.resourceCode, projectModel.serverProjectId))
                        }
                    }

                } else {
                    ToastUtil.showShortMessage(context.getString(R.string.rs_text_update_share_password_fail))
                    this@SharePopupWindowOversea.findViewById<EditText>(R.id.et_password).setText(this@SharePopupWindowOversea.password)
                }
            } else {
                // Without a usable network, the typed value is replaced by the stored password.
                this@SharePopupWindowOversea.findViewById<EditText>(R.id.et_password).setText(this@SharePopupWindowOversea.password)
                ToastUtil.showShortMessage(context.getString(R.string.rs_text_no_net))
            }
        }
    }

    /**
     * While the field is being edited, outside taps no longer cancel the dialog, the copy icon
     * hides, and the field is emptied for a new entry. On losing focus, the copy icon and the
     * other hint return, and cancel-on-outside is restored after a 100 ms delay rather than at
     * once.
     */
    private fun onPasswordFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            setCanceledOnTouchOutside(false)
            this@SharePopupWindowOversea.findViewById<ImageView>(R.id.iv_copy)?.setVisibility(View.GONE)
            this@SharePopupWindowOversea.findViewById<TextView>(R.id.tv_password_tip)
                .setText(context.getString(R.string.rs_text_password_access_tip1))
            this@SharePopupWindowOversea.findViewById<EditText>(R.id.et_password).setText("")
        } else {
            Handler().postDelayed({ enableCancelOnTouchOutside() }, 100)
            this@SharePopupWindowOversea.findViewById<ImageView>(R.id.iv_copy)?.setVisibility(View.VISIBLE)
            this@SharePopupWindowOversea.findViewById<TextView>(R.id.tv_password_tip)
                .setText(context.getString(R.string.rs_text_password_access_tip2))
        }
    }

    private fun enableCancelOnTouchOutside() {
        setCanceledOnTouchOutside(true)
    }

    /**
     * Dialog calls this for touches no child view consumed, including touches outside the window.
     * The root click turns such a touch into a password commit when the field has focus, and the
     * default handling then runs.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        contentView?.performClick()
        return super.onTouchEvent(event)
    }

    // The dialog itself is shown only once the share details have loaded.
    override fun show() {
        // Does nothing unless the activity is a LifecycleOwner, because the load runs in its
        // lifecycleScope. The loading dialog is shown around the request and dismissed in finally.
        val loadingDialog = LoadingDialog.Builder(context).build()
        if (activity is LifecycleOwner) {
            activity.lifecycleScope.launch {
                // Shadows the callback property inside the coroutine. It stores the custom id,
                // link code and password before setupView, so the field and later password calls
                // use the server's values. A failed load only logs, leaving the dialog unbuilt and
                // unshown.
                fun callback(shareDetail: ShareDetailModel?, exception: Throwable?) {
                    if (shareDetail != null) {
                        customId = shareDetail.custom_id
                        linkCode = shareDetail.link_info?.link_code.orEmpty()
                        password = shareDetail.link_info?.password.orEmpty()
                        setupView(shareDetail, shareDetail.access_password_show, shareDetail.link_info?.need_password ?: 0, shareDetail.title, shareDetail.sub_title)
                        bindActions(shareDetail)
                    } else {
                        RsLog.logDefault("shareDetail failed: ${exception?.message}")
                    }
                }
                try {
                    loadingDialog.show()
                    ShareHelper.shareDetail(
                        shareLink,
                        resourceCode,
                        projectModel.resourceCode,
                        accessOpen,
                        {
                            callback(it, null)
                            // super.show() runs only after a successful load with a non-empty
                            // shareLink, matching the early dismiss in bindActions.
                            if (!StringUtil.isNullOrEmpty(shareLink)) {
                                super.show()
                            }
                        }
                    ) {
                        // The failure value is wrapped in an Exception so that its message can be
                        // logged.
                        callback(null, Exception(it))
                    }
                } catch (ex: Exception) {
                    callback(null, ex)
                } finally {
                    loadingDialog.dismiss()
                }
            }
        }
    }

}

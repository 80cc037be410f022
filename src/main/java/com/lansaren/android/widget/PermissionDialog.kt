/*
 * Shows a list of permission cards and asks for each permission in turn, starting from the first,
 * as soon as the content view is created. Callers chain the setters, then call show2. A small tip
 * dialog describes each permission while the request is pending. Each grant marks its model as
 * gained and redraws the list, and the gain callback fires once the chain has covered every
 * permission. After a denial the user can tap a card to ask again. A second denial opens a bottom
 * dialog that offers another request or the right settings screen.
 */
package com.lansaren.android.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.PermissionResult
import com.lansaren.android.base.R
import com.lansaren.android.card.PermissionItemCard
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PermissionModel
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.utils.ScreenUtils
import com.calroto.android.permission.RsPermission
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class PermissionDialog(context: Context) : RsDialog(context) {
    /**
     * Counts grants made by the sequential chain in requestFrom; only that chain increments it,
     * and it is compared against the list size to detect completion.
     */
    private var filterNot = 0
    /**
     * The gained flags of these models are flipped in place and the RecyclerView is then
     * refreshed; addPermissions appends, so adding the same models twice lists them twice.
     */
    private val permissions: MutableList<PermissionModel> = arrayListOf()
    private var gainCallback: (() -> Unit)? = null
    private var deniedCallback: (() -> Unit)? = null
    private var title = ""
    private var desc = ""

    fun setDesc(desc: String): PermissionDialog {
        this.desc = desc
        return this
    }

    fun setDeniedCallback(deniedCallback: (() -> Unit)): PermissionDialog {
        this.deniedCallback = deniedCallback
        return this
    }

    fun setGainCallback(gainCallback: () -> Unit): PermissionDialog {
        this.gainCallback = gainCallback
        return this
    }

    fun addPermissions(permissions: List<PermissionModel>): PermissionDialog {
        this.permissions.addAll(permissions)
        return this
    }

    /**
     * When no model is still ungranted, which includes an empty list, gainCallback runs at once
     * and the dialog is never shown.
     */
    override fun show2() {
        if (permissions.firstOrNull { !it.gained } == null) {
            gainCallback?.invoke()
            return
        }
        super.show2()
    }

    fun setTitle(title: String): PermissionDialog {
        this.title = title
        return this
    }

    override fun getLayoutId(): Int = R.layout.base_layout_dialog_permission

    override fun onContentViewCreated(mView: View) {
        mView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseClick(it) }
        mView.findViewById<TextView>(R.id.tv_title).text = title
        mView.findViewById<TextView>(R.id.tv_desc).text = desc

        val recyclerView = mView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = RsAdapter(recyclerView, this::createHolder)
        recyclerView.adapter = adapter
        adapter.setItemViewClickedListener { view: View, model: IRsAdapterModel, position: Int, holder: RsHolder<*> ->
            onItemClick(mView,view, model, position, holder)
        }
        adapter.models = permissions
        // Starting at index 0 here means requests begin as soon as the view exists.
        requestFrom(context, permissions, 0)
    }

    /**
     * Requests list[index] and recurses on grant. Example with three models all granted: filterNot
     * goes 1, 2, 3; the call with index 3 sees filterNot == 3, fires gainCallback and dismisses,
     * then stops.
     */
    fun requestFrom(context: Context, list: MutableList<PermissionModel>, index: Int) {
        if (filterNot == list.size) {
            gainCallback?.invoke()
            dismiss2()
        }
        // Past the end getOrNull gives null, which ends the recursion; a denial also ends it,
        // because only the grant branch advances the index.
        val model = list.getOrNull(index) ?: return
        val dialog = PermissionTipDialog(context)
        // The tip is dismissed on both outcomes so it never outlives the request.
        dialog.setTitle(model.useTitle).setDesc(model.userDesc).setIcon(model.icon).showDelayed(500)
        requestPermission(context, model, {
            model.gained = true
            contentView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
            filterNot++
            dialog.requestDismiss()
            requestFrom(context, list, index + 1)
        }, {
            dialog.requestDismiss()
        })
    }

    /**
     * Calls function on grant, or function1 with the denied permission names; the two branches
     * below decide without a system prompt.
     */
    fun requestPermission(
        context: Context,
        model: PermissionModel,
        function: () -> Unit,
        function1: (List<String>) -> Unit
    ) {
        if (model.permission == "android.permission.READ_MEDIA_IMAGES") {
            if (RsPermission.getRuntime(context as Activity)
                    .hasPermissions("android.permission.READ_MEDIA_IMAGES")
            ) return function()
            else return function1(listOf(model.permission))
        }

        // WRITE_SETTINGS is granted from the system settings screen rather than a runtime prompt,
        // so it is only checked here; a missing grant goes straight to function1 with that single
        // name.
        if (model.permission == Manifest.permission.WRITE_SETTINGS) {
            if (ScreenUtils.canWriteSettings(context)) return function()
            else return function1(listOf(model.permission))
        }
        // context must be an Activity on this path and in the media-images check, or the cast
        // throws ClassCastException.
        RsPermission.getRuntime(context as Activity)
            .setPermissions(model.permission)
            .setCallback(PermissionResult().createReceiver(function, function1))
            .requestPermissions()

    }

    /**
     * A dim amount of 0 leaves the content behind this dialog undimmed.
     */
    override fun getDimAmount(): Float {
        return 0f
    }

    private fun onCloseClick(view: View) {
        dismiss2()
    }

    private fun createHolder(viewGroup: ViewGroup, viewType: Int): RsHolder<*> {
        return PermissionItemCard(viewGroup)
    }

    /**
     *  点击权限项时重新请求该权限，被拒绝时显示自定义拒绝弹窗
     */
    private fun onItemClick(mView: View, view: View, model: IRsAdapterModel, position: Int, holder: RsHolder<*>) {
        // Only clicks on the card root re-request; the cast relies on the adapter's models being
        // PermissionModel instances.
        if (view.id == R.id.view_root) {
            model as PermissionModel
            val dialog = PermissionTipDialog(context)
            dialog.setTitle(model.useTitle).setDesc(model.userDesc).setIcon(model.icon).showDelayed(500)
            this.requestPermission(context, model, {
                dialog.requestDismiss()
                model.gained = true
                // Closes with the gain callback once this grant leaves nothing ungranted;
                // otherwise it only redraws the updated card.
                if (permissions.firstOrNull { !it.gained } == null) {
                    gainCallback?.invoke()
                    dismiss2()
                } else {
                    contentView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                }
            }, {
                dialog.requestDismiss()
                // The inline view_tip repeats the permission's title, description and icon while
                // the bottom dialog is open.
                val layout = mView.findViewById<ConstraintLayout>(R.id.view_tip)
                layout.showView()
                mView.findViewById<TextView>(R.id.tv_tip_title).text = model.useTitle
                mView.findViewById<TextView>(R.id.tv_tip_desc).text = model.userDesc
                mView.findViewById<ImageView>(R.id.iv_icon).setImageResource(model.icon)
                val contains = it.contains(model.permission)

                // Only shouldShowRational drives the button logic below; contains and checkSelf
                // are just logged.
                val shouldShowRational =
                    (context as Activity).shouldShowRequestPermissionRationale(model.permission)
                val checkSelf = ContextCompat.checkSelfPermission(context, model.permission)
                RsLog.logDefault("显示自定义拒绝弹窗 ${model.permission} shouldShowRational = $shouldShowRational isAlwaysDenied = $contains checkSelf = $checkSelf ${Build.MANUFACTURER}")
                object : CommonBottomDialog(context) {
                    override fun getThemeStyle(): Int = R.style.RsDialogStyle
                    override fun onDestroyed() {
                        super.onDestroyed()
                        // Hiding view_tip when the bottom dialog is destroyed keeps the inline tip
                        // tied to that dialog's lifetime.
                        mView.findViewById<ConstraintLayout>(R.id.view_tip).setViewGone()
                    }

                    override fun getGravity(): Int = Gravity.CENTER
                    override fun getDimAmount(): Float = 0.1f
                }
                    .setTitle(model.openTile)
                    .setContent(model.deniedTip)
                    .setBtn1(context.getString(R.string.rs_text_try_later))
                    .setBtn2(context.getString(R.string.rs_text_continue)) {
                        // WRITE_SETTINGS opens the system write-settings screen. If the rationale
                        // flag is true, performClick reruns onItemClick so the system can prompt
                        // again. Otherwise the permission is typically blocked from prompting, so
                        // the app settings page is opened.
                        if (it.single() == Manifest.permission.WRITE_SETTINGS) {
                            context.startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS))
                        } else if (shouldShowRational) {
                            view.performClick()
                        } else {
                            RsPermission.getRuntime(context).settingPage.navigate()
                        }
                    }
                    .show2()
            })
        }
    }
}
